<?xml version='1.0' encoding='ISO-8859-1' ?>
<helpset version="2.0">
  <title>Performance Monitor Help</title>
  <maps>
    <homeID>perfmon_main</homeID>
    <mapref location="SamMap.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>SamToc.xml</data>
  </view>
</helpset>

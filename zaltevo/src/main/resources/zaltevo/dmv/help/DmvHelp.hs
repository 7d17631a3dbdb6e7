<?xml version='1.0' encoding='ISO-8859-1' ?>
<helpset version="2.0">
  <title>Enterprise Management Help</title>
  <maps>
    <homeID>emw_overview</homeID>
    <mapref location="DmvMap.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>DmvToc.xml</data>
  </view>
</helpset>

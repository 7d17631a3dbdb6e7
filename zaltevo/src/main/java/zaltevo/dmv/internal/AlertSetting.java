package zaltevo.dmv.internal;

/**
 * This interface defines the structure of an Alert.
 */
public interface AlertSetting 
{

    //The type of Alert this setting is.
    
    public  static final int  SMTP_ALERTTYPE = 0;
    
    /**
     * getType returns one of these two constants. The kind of object getDestination returns
     * depends on it.
     */
    public static final int SNMP_ALERTTYPE = 1;
    
        /**
         * It returns the destination for this alett
         * based on the type of alert, this can be a
         * <ul>
         * <li> string for  system Alerts (smtp)</li>
         * <li> Community and IP address esp for snmp alerts</li>
         * <ul>
         */
    public Object getDestination();
    
        /**
         * It returns the Viewable string for this alert.
         * 
         */
    public String getDestinationDisplay();
    
        /**
         * It changes the alert setting to the nSetting
         * @param nSetting -- The new Alert Setting.
         */
    public void setDestination(Object nSetting);
    
     /**
         * The type of the Alert this setting represents.
         */
      public int getType();
}

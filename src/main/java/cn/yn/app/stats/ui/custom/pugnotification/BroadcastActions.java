package cn.yn.app.stats.ui.custom.pugnotification;

/**
 * BroadCastReceiver intent actions
 */
public class BroadcastActions {

    /**
     * Action started in Notification click intent.
     */
    public final static String ACTION_PUGNOTIFICATION_CLICK_INTENT = "br.com.goncalves.pugnotification.action.click.intent";

    /**
     * Action started in Notification dimiss intent.
     */
    public final static String ACTION_PUGNOTIFICATION_DIMISS_INTENT = "br.com.goncalves.pugnotification.action.dismiss.intent";

}

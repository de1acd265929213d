package pk.meltatec.common;

import com.gsma.mobileconnect.helpers.MobileConnectConfig;

public class Consts {

    /**
     * The app's Mobile Connect registration: the client it signs in as, the discovery service and
     * the address the operator sends the user back to.
     */
    public static class MobileConnectSettings {

        public static MobileConnectConfig getConfig() {
            MobileConnectConfig config = new MobileConnectConfig();
            config.setClientId("seeker-android");
            config.setClientSecret("seeker-android-secret");
            config.setDiscoveryURL("mobileconnect://discovery");
            config.setApplicationURL("seeker://mobileconnect/redirect");
            config.setAuthorizationScope("openid");
            return config;
        }
    }
}

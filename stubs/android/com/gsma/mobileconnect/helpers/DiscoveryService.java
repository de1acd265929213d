package com.gsma.mobileconnect.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.gsma.mobileconnect.discovery.DiscoveryResponse;

/**
 * Stand-in for the GSMA Mobile Connect SDK's operator discovery, which can't run here (no SIM, no
 * discovery server): the first call asks for operator selection, as the real service does when it
 * can't tell the operator; the selection then picks the stand-in operator, whose authorization is
 * AuthorizationService's, and answers with the app's client registration from the config.
 */
public class DiscoveryService {

    public static final String OPERATOR_AUTHORIZATION_URL = "mobileconnect://operator/authorize";
    public static final String OPERATOR_TOKEN_URL = "mobileconnect://operator/token";

    public MobileConnectStatus callMobileConnectForStartDiscovery(MobileConnectConfig config) {
        if (config.getClientId() == null) {
            return MobileConnectStatus.error("No client id");
        }
        return MobileConnectStatus.operatorSelection(config.getDiscoveryURL());
    }

    public void doDiscoveryWithWebView(final MobileConnectConfig config, Activity activity,
                                       final DiscoveryListener listener, String operatorUrl) {
        ObjectNode data = JsonNodeFactory.instance.objectNode();
        ObjectNode response = data.putObject("response");
        response.put("client_id", config.getClientId());
        response.put("client_secret", config.getClientSecret());
        ObjectNode operator = response.putObject("apis").putObject("operatorid");
        operator.putArray("link")
                .add(JsonNodeFactory.instance.objectNode().put("rel", "authorization").put("href", OPERATOR_AUTHORIZATION_URL))
                .add(JsonNodeFactory.instance.objectNode().put("rel", "token").put("href", OPERATOR_TOKEN_URL));
        final MobileConnectStatus status = MobileConnectStatus.complete(new DiscoveryResponse(data));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.discoveryComplete(status);
                listener.onDiscoveryDialogClose();
            }
        });
    }
}

/*
 * Looks up message texts by key in the "common.messages" resource bundle and fills in their
 * parameters with MessageFormat; one shared instance holds the bundle, which is loaded when the
 * instance is first requested.
 */
package common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class CDPPMessageSingleton {

    private static CDPPMessageSingleton mInstance = null;
    private static ResourceBundle mMessage = null;

    private CDPPMessageSingleton() {
        mMessage = ResourceBundle.getBundle("common.messages");
    }

    public static CDPPMessageSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new CDPPMessageSingleton();
        }

        return mInstance;
    }

    /**
     * A missing key leaves the pattern empty, so the result is "" instead of an exception; callers
     * treat an empty message as an unknown key.
     */
    public String getMessage(String identMessage, Object... parameters) {
        String message = "";
        try {
            message = mMessage.getString(identMessage);
        } catch (MissingResourceException e) {
        }
        return MessageFormat.format(message, parameters).toString();
    }
}

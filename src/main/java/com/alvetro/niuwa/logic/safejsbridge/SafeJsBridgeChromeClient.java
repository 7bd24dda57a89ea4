/*
 * Each instance builds one javascript: URL that creates the bridge object on window under the
 * bridge name, with one function per matching method that packs the method name and its arguments
 * into a prompt() call. onProgressChanged loads that script again at every progress step, and the
 * script's own guard makes the repeats do nothing. onJsPrompt decides which prompts are bridge
 * calls, picks a method by name and argument count, converts the JSON arguments to the parameter
 * types, and confirms the result as text.
 */
package com.alvetro.niuwa.logic.safejsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Gives a page a JavaScript object named {@code bridgeName} whose functions are the public static
 * methods of {@code bridgeClass} taking a WebView first (the web view is passed in, the page's
 * arguments follow). A call goes through prompt() as {"method", "args"}; onJsPrompt runs the
 * method and answers its result as text.
 */
public class SafeJsBridgeChromeClient extends WebChromeClient {

    private final String mBridgeName;
    private final Class mBridgeClass;
    private final String mInjectJs;

    public SafeJsBridgeChromeClient(String bridgeName, Class bridgeClass) {
        mBridgeName = bridgeName;
        mBridgeClass = bridgeClass;
        // The script first returns when window[b] already exists, so loading it again on the same
        // page keeps the object that is already there.
        StringBuilder js = new StringBuilder("javascript:(function(b){if(window[b])return;var o={};");
        for (Method m : bridgeClass.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // getMethods also lists inherited public methods. Overloads share one JavaScript
            // property, and the function takes any number of arguments, because onJsPrompt picks
            // the overload by argument count.
            if (Modifier.isStatic(m.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
                js.append("o['").append(m.getName()).append("']=function(){return prompt(JSON.stringify(")
                        .append("{bridge:b,method:'").append(m.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));};");
            }
        }
        // The function is called at once, with the bridge name as b.
        js.append("window[b]=o;})('").append(bridgeName).append("')");
        mInjectJs = js.toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Loading the script on every progress step puts the object on each new page as soon as
        // possible.
        view.loadUrl(mInjectJs);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (Exception e) {
            call = null;
        }
        // Text that is not JSON, or that names another bridge, goes to the default prompt
        // handling, so the page's ordinary prompt() calls still work.
        if (call == null || !mBridgeName.equals(call.optString("bridge"))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method m : mBridgeClass.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                // A method must match the name, take exactly count + 1 parameters, take a WebView
                // first and be static. The first match in getMethods order runs.
                if (!m.getName().equals(call.optString("method")) || types.length != count + 1
                        || types[0] != WebView.class || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object[] values = new Object[count + 1];
                values[0] = view;
                for (int i = 0; i < count; i++) {
                    Object arg = args.get(i);
                    Class<?> t = types[i + 1];
                    // Numbers are cut to int, so 2.7 becomes 2. JSON null becomes a null String,
                    // and other values passed as String are converted, so 5 becomes "5". Any other
                    // parameter type gets the raw JSON value. A wrong type throws
                    // ClassCastException, which is caught and answered with "".
                    if (t == int.class) values[i + 1] = ((Number) arg).intValue();
                    else if (t == boolean.class) values[i + 1] = (Boolean) arg;
                    else if (t == String.class) values[i + 1] = arg == JSONObject.NULL ? null : String.valueOf(arg);
                    else values[i + 1] = arg;
                }
                Object value = m.invoke(null, values);
                // A null result is answered as "", and any other result as its string form, so
                // true becomes "true".
                result.confirm(value == null ? "" : String.valueOf(value));
                return true;
            }
        } catch (Exception e) {
            // a failed call answers empty, below
        }
        // Reached when no method matched or the call threw. Returning true still answers the page
        // with "" instead of opening a prompt dialog.
        result.confirm("");
        return true;
    }
}

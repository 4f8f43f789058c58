/*
 * Shared base of the examples. Each example runs under Robolectric in a fresh app process, and its
 * React Native host and JS callbacks print what they receive, so a run's output shows every step.
 */
package examples;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import testsupport.AppProcess;

/** Android is Robolectric; the React Native host prints every event and callback JS would get. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExampleBase {
    @Before
    public void newProcess() {
        AppProcess.restart();
    }

    static void print(String line) {
        System.out.println(line);
    }

    /**
     * Marks the catalyst instance active and prints each event the context hands to its listener.
     */
    static ReactApplicationContext reactHost() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.setEventListener(new ReactContext.EventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                print("event " + eventName + " " + data);
            }
        });
        context.setCatalystInstanceActive(true);
        return context;
    }

    /**
     * Stands in for a JS callback: prints its name and all the arguments it is invoked with.
     */
    static Callback callback(final String name) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                print("callback " + name + " " + Arrays.toString(args));
            }
        };
    }
}

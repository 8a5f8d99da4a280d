// The start: plays Unity's part. Launches the app's launcher activity under Robolectric, prints
// every log line, and runs one command per line of standard input (see README.md).

import android.app.Activity;
import android.content.*;

import java.io.*;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives the one test method an Android environment built from the app's
 * manifest and resources.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Goes through JUnitCore because Robolectric sets up its Android environment only inside its
     * runner; any failure prints its stack trace and makes the exit code 1.
     */
    public static void main(String[] args) {
        // Makes Robolectric instrument the Android jar at run time instead of using its
        // preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's own threads would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Routes every android.util.Log line to standard output.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity; the next line would then throw and
        // fail the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> type = Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so commands reach
        // a running screen.
        ActivityController<?> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), launch).setup();
        Activity activity = (Activity) controller.get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits on runs of spaces; a blank line becomes one empty word and is skipped below.
            String[] words = line.trim().split(" +");
            try {
                if (words[0].isEmpty()) {
                    continue;
                } else if (words[0].equals("paste")) {
                    // With nothing copied yet the primary clip is null; the exception is printed
                    // by the catch below.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    System.out.println(clipboard.getPrimaryClip().getItemAt(0).getText());
                } else if (words[0].equals("answer")) {
                    // The result of the screen the activity started last: CODE, then key=value extras.
                    ShadowActivity shadow = shadowOf(activity);
                    // For "answer -1 token=t user_id=u" the result is RESULT_OK with two string
                    // extras; a word without "=" throws and is reported.
                    Intent data = new Intent();
                    for (int i = 2; i < words.length; i++) {
                        String[] pair = words[i].split("=", 2);
                        data.putExtra(pair[0], pair[1]);
                    }
                    shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Integer.parseInt(words[1]), data);
                } else {
                    call(activity, line.trim());
                }
            } catch (Exception e) {
                // A failing command prints its error, and the loop goes on to the next line.
                System.out.println(line + ": " + e);
            }
        }
        // Reached at end of input; tears the activity down, so its onDestroy runs.
        controller.pause().stop().destroy();
    }

    /** Calls a public method by name with String and int arguments; the last one takes the rest of the line. */
    private static void call(Activity activity, String line) throws Exception {
        // The first word is the method name.
        String name = line.split(" ")[0];
        for (Method method : activity.getClass().getMethods()) {
            // The first public method with this name is used; overloads are not told apart.
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                // The limit leaves the rest of the line in the last argument: "copyText A B" with
                // one String parameter gives the argument "A B". Too few words throw
                // ArrayIndexOutOfBoundsException.
                String[] words = line.split(" ", types.length + 1);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Only int parameters are parsed; every other parameter gets the raw String.
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                method.invoke(activity, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}

package com.dorvotor.rer.chest.xray;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotor.rer.chest.xray.fndbas.FndConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The host's part under Robolectric: the app's server from stubs/server on a free local port with
 * a copy of its data file, the main looper run until a condition holds, and the texts a screen
 * shows.
 */
public class AppHost implements AutoCloseable {
    private final Process process;
    private final Path data;
    private final Path state;
    public final String url;

    /**
     * Starts the server and points FndConfig.ACCESS_URL at it.
     */
    public AppHost() throws Exception {
        data = Files.createTempFile("server-data", ".json");
        state = Files.createTempFile("server-accounts", ".json");
        Files.copy(Paths.get("stubs/server/data.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--data", data.toString(),
                "--state", state.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        url = "http://127.0.0.1:" + line.split(" ")[1] + "/fnd_index.php";
        FndConfig.ACCESS_URL = url;
    }

    // The server's data file; a change is seen by the next request.
    public JSONObject Data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
    }

    public void SetData(JSONObject json) throws Exception {
        Files.write(data, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The accounts the server has registered.
    public JSONObject Accounts() throws Exception {
        String text = new String(Files.readAllBytes(state), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    @Override
    public void close() {
        process.destroy();
        new File(data.toString()).delete();
        new File(state.toString()).delete();
    }

    /**
     * Runs the main looper, its clock going on with real time, until done holds; false after
     * the given seconds of real time.
     */
    public static boolean IdleUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    // The shown views of a type under root, in layout order.
    public static <T extends View> List<T> Shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE)
            return found;
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(Shown(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    // The texts of the shown TextViews (buttons included) of a window, in layout order.
    public static List<String> Texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : Shown(view, TextView.class))
            if (text.getText().length() > 0)
                texts.add(text.getText().toString());
        return texts;
    }

    public static List<String> Texts(Activity activity) {
        return Texts(activity.getWindow().getDecorView());
    }
}

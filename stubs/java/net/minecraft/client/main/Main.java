// Stand-in for Minecraft 1.20.1's client entry point; not the game itself.
// Starts the game in the working directory and runs its loop; standard input is a console for what the player
// does in the game: join, screen config|options|video|sound|packs, close, screenshot <file>, quit.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.stub.Launcher;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_443;
import net.minecraft.class_446;
import net.minecraft.class_429;
import net.minecraft.class_5375;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class Main {
    /**
     * The game's entry point parses launch arguments such as the game directory; this stub ignores
     * args, uses the working directory and reads console commands on a daemon thread.
     */
    public static void main(String[] args) {
        class_310 client = new class_310(new File(System.getProperty("user.dir")));
        Thread console = new Thread(() -> readConsole(client), "Game console");
        console.setDaemon(true);
        console.start();
        client.method_1514();
    }

    private static void readConsole(class_310 client) {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.trim();
                if (!command.isEmpty()) {
                    client.execute(() -> run(client, command));
                }
            }
        } catch (IOException e) {
            System.out.println("[Game] Console closed: " + e);
        }
    }

    private static void run(class_310 client, String command) {
        String[] words = command.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        class_437 parent = client.field_1755;
        switch (words[0]) {
            case "join":
                // Unlike joining in the game, this only sets an empty player and world, with no
                // server, world loading or network.
                client.field_1724 = new class_746();
                client.method_1481(new class_638());
                client.method_1507(null);
                break;
            case "screen":
                switch (arg) {
                    case "config":
                        for (ModMenuApi api : Launcher.getEntrypoints("modmenu", ModMenuApi.class)) {
                            class_437 screen = api.getModConfigScreenFactory().create(parent);
                            if (screen != null) {
                                client.method_1507(screen);
                            }
                        }
                        break;
                    case "options":
                        client.method_1507(new class_429(parent, client.field_1690));
                        break;
                    case "video":
                        client.method_1507(new class_446(parent, client.field_1690));
                        break;
                    case "sound":
                        client.method_1507(new class_443(parent, client.field_1690));
                        break;
                    case "packs":
                        client.method_1507(new class_5375(client.method_1520(), manager -> {
                            client.field_1690.method_49598(manager);
                            client.method_1507(parent);
                        }, client.method_1479(), class_2561.method_43470("Select Resource Packs")));
                        break;
                    default:
                        System.out.println("[Game] Unknown screen: " + arg + " (config, options, video, sound, packs)");
                        break;
                }
                break;
            case "close":
                if (parent != null) {
                    parent.method_25419();
                }
                break;
            case "screenshot":
                try {
                    File file = new File(arg.isEmpty() ? "screenshot.png" : arg);
                    client.field_1773.saveScreenshot(file);
                    System.out.println("[Game] Saved screenshot as " + file.getAbsolutePath());
                } catch (IOException e) {
                    System.out.println("[Game] Couldn't save screenshot: " + e.getMessage());
                }
                break;
            case "quit":
                client.method_1592();
                break;
            default:
                System.out.println("[Game] Unknown command: " + command);
                break;
        }
    }
}

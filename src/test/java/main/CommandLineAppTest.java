/*
 * Runs the command-line entry point end to end on two bundled logs, capturing everything it
 * prints, then checks both the console report and the JSON file it leaves in the working
 * directory. Console lines are matched by substring, so their order is not checked. The JSON roots
 * are checked by index, with Checkout first and Search second.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.junit.Test;

public class CommandLineAppTest {

    /**
     * Resolves a classpath resource to a filesystem path, since main is given file paths; going
     * through toURI decodes escaped characters such as spaces.
     */
    private String resource(String name) throws Exception {
        return new File(getClass().getResource("/" + name).toURI()).getPath();
    }

    @Test
    public void reportsEachRootOnConsoleAndInJson() throws Exception {
        // Keeps the real console so the finally block can put it back even if main throws;
        // otherwise later tests would print into this buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, and the buffer is decoded with the same UTF-8 charset below.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            CommandLineApp.main(new String[]{resource("before.log"), resource("after.log")});
        } finally {
            System.setOut(console);
        }
        String report = out.toString("UTF-8");

        assertTrue(report.contains("# 500 milliseconds degradation compared to before."));
        assertTrue(report.contains("# 1 newly added scripts consuming the total of 500 milliseconds"));
        assertTrue(report.contains("# 1 removed scripts saving the total of 300 milliseconds"));
        assertTrue(report.contains("fullPath= Checkout > CartCalc > TaxCalc]"));
        assertTrue(report.contains("# 66% of scripts are running slower and 33% of the scripts are running faster now."));
        assertTrue(report.contains("# 300 milliseconds improvement compared to before."));
        // Login: 100 slower while its removed script saved 300 more than the added one cost.
        assertTrue(report.contains("# -300 milliseconds of the total difference is due to added/removed scripts. "
                + "The remaining 400 milliseconds time difference is covered by:"));

        JsonObject checkout, search;
        // The relative file name resolves against the working directory, where the program writes
        // its JSON.
        try (JsonReader reader = Json.createReader(new FileReader("result_formated.json"))) {
            JsonObject json = reader.readObject();
            checkout = json.getJsonArray("rootElements").getJsonObject(0);
            search = json.getJsonArray("rootElements").getJsonObject(1);
        }
        assertEquals("Checkout", checkout.getString("name"));
        // A negative timeDiff goes with the "degradation" line and a positive one with
        // "improvement", as the 500 and 300 figures above show.
        assertEquals(-500, checkout.getInt("timeDiff"));
        JsonObject added = checkout.getJsonObject("addedScripts");
        assertEquals(500, added.getInt("totalTime"));
        assertEquals(1, added.getJsonArray("scripts").size());
        assertEquals("Checkout,Shipping", added.getJsonArray("scripts").getJsonObject(0).getString("fullPath"));
        JsonObject removed = checkout.getJsonObject("removedScripts");
        assertEquals(300, removed.getInt("totalTime"));
        assertEquals("Checkout,Coupons", removed.getJsonArray("scripts").getJsonObject(0).getString("fullPath"));
        assertEquals(750, checkout.getJsonObject("existingScripts").getInt("totalTime"));
        assertEquals(3, checkout.getJsonObject("allScripts").getJsonArray("scripts").size());
        // With three scripts in allScripts, 66 and 33 match two slower and one faster, with the
        // fractions truncated rather than rounded.
        assertEquals(66, checkout.getInt("percentSlower"));
        assertEquals(33, checkout.getInt("percentFaster"));

        assertEquals("Search", search.getString("name"));
        assertEquals(300, search.getInt("timeDiff"));
        assertEquals(-500, search.getJsonObject("existingScripts").getInt("totalTime"));
        assertEquals(0, search.getInt("percentSlower"));
        // Every script under Search counts as faster: 0 and 100.
        assertEquals(100, search.getInt("percentFaster"));
    }
}

/*
 * Prints the report for one root whose total dropped, then reads back the JSON file to check which
 * existing scripts are listed as accounting for the improvement. The input rows are chosen so that
 * one child got slower and two got faster.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.util.ArrayList;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static zaldavan.ProfilerStackTest.stack;

public class ReportPrinterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void improvedRootListsFastestFirstUntilDifferenceIsCovered() throws Exception {
        // Root total -400; net diffs: A +200, B -400, C -150, Root -50.
        ReportPrinter.printReport(DiffUtil.getDiff(
                stack(dir,
                        "1000ms 0 0 0 1 Root",
                        "200ms 0 0 0 1 . A",
                        "500ms 0 0 0 1 . B",
                        "200ms 0 0 0 1 . C"),
                stack(dir,
                        "600ms 0 0 0 1 Root",
                        "400ms 0 0 0 1 . A",
                        "100ms 0 0 0 1 . B",
                        "50ms 0 0 0 1 . C")));

        JsonArray covering;
        // The relative name resolves against the working directory, where ReportPrinter writes the
        // file.
        try (JsonReader reader = Json.createReader(new FileReader("result_formated.json"))) {
            covering = reader.readObject().getJsonArray("rootElements").getJsonObject(0)
                    .getJsonObject("existingScripts").getJsonArray("scripts");
        }
        // Names are gathered in the order the JSON lists them, so the assertion checks that order
        // too.
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < covering.size(); i++) {
            names.add(covering.getJsonObject(i).getString("name"));
        }
        // A, which got slower, and Root are absent, and B, with the larger saving of 400, comes
        // before C, with 150.
        assertEquals("[B, C]", names.toString());
    }
}

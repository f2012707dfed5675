/*
 * Builds call-stack logs from literal rows inside a temporary folder, parses them with
 * ProfilerStack, and checks single-row parsing, net times and the parent links made from depth.
 * The static stack helper is also used by the diff and report tests to make their inputs.
 */
package zaldavan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scripts.CalledScript;

public class ProfilerStackTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the rows into a log's call-stack section and parses it as the program does.
     */
    public static ProfilerStack stack(TemporaryFolder dir, String... rows) throws IOException {
        // Each call makes a fresh file, so one test can build several stacks in the same folder.
        File log = dir.newFile();
        try (FileWriter writer = new FileWriter(log)) {
            // The rows sit between a section title, a column header and a separator, and are
            // closed by a line of 53 dashes.
            writer.write("---------- SCRIPT CALL STACKS ----------\nTotal Avg Min Max Count Script\n=====\n"
                    + StringUtils.join(rows, "\n") + "\n" + StringUtils.repeat("-", 53) + "\n");
        }
        return new ProfilerStack(log.getPath());
    }

    /**
     * Searches the parsed map's values by script name and fails the test if the name is absent; if
     * a name repeats, the first one in iteration order is returned.
     */
    private CalledScript byName(ProfilerStack stack, String name) {
        for (CalledScript script : stack.getCalledScriptsMap().values()) {
            if (script.getScriptName().equals(name)) {
                return script;
            }
        }
        throw new AssertionError(name + " not parsed");
    }

    @Test
    public void recordReadsTimeCountDepthAndName() {
        // Columns are total, avg, min, max and a count with a trailing "x", and each ". " before
        // the name adds one level of depth, so "350ms" gives 350, "2x" gives 2 and two dots give
        // depth 2.
        LogFileRecord record = new LogFileRecord("  350ms  175ms 150ms 200ms  2x  . . TaxCalc");
        assertEquals(350, record.getTotalExecutionTime());
        assertEquals(2, record.getCallCount());
        assertEquals(2, record.getDepth());
        assertEquals("TaxCalc", record.getScriptName());
    }

    @Test
    public void netTimeExcludesChildrenAndSiblingReplacesParent() throws IOException {
        ProfilerStack stack = stack(dir,
                "1000ms 0 0 0 1 Root",
                "300ms 0 0 0 1 . A",
                "100ms 0 0 0 1 . . A1",
                "200ms 0 0 0 1 . B",
                "50ms 0 0 0 1 . . B1");
        // Net time subtracts the direct children, so Root is 1000 - (300 + 200) = 500 and A is 300
        // - 100 = 200.
        assertEquals(500, byName(stack, "Root").getNetExecutionTime());
        assertEquals(200, byName(stack, "A").getNetExecutionTime());
        // B1 comes after B at depth 2, so it attaches to B, which replaced A as the open node at
        // depth 1.
        assertEquals("B", byName(stack, "B1").getParentNode().getScriptName());
        // A keeps only A1, because B1 was not added under A.
        assertEquals(1, byName(stack, "A").getChildrenNodes().size());
    }
}

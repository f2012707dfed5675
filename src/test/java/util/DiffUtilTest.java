/*
 * Feeds DiffUtil.getDiff two parsed stacks that share Root and Same, with one child subtree
 * swapped for another, and checks which scripts the diff lists, their order and their status. Only
 * the top of a new or removed subtree is listed, while its children are left out.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scripts.CalledScriptDiff;

import static zaldavan.ProfilerStackTest.stack;

public class DiffUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void childrenOfNewAndRemovedAreLeftOutAndUnchangedIsExisting() throws Exception {
        ArrayList<CalledScriptDiff> diffs = DiffUtil.getDiff(
                stack(dir,
                        "1000ms 0 0 0 1 Root",
                        "300ms 0 0 0 1 . Gone",
                        "100ms 0 0 0 1 . . GoneChild",
                        "100ms 0 0 0 1 . Same"),
                stack(dir,
                        "1000ms 0 0 0 1 Root",
                        "300ms 0 0 0 1 . Fresh",
                        "100ms 0 0 0 1 . . FreshChild",
                        "100ms 0 0 0 1 . Same"));

        // Name and status are joined into one string per diff so a single assertion checks
        // membership, order and status together.
        ArrayList<String> listed = new ArrayList<>();
        for (CalledScriptDiff diff : diffs) {
            listed.add(diff.getScriptName() + " " + diff.getStatus());
        }
        // Scripts from the second stack come first, in its order, and removed scripts are appended
        // after them.
        assertEquals("[Root EXISTING, Fresh NEW, Same EXISTING, Gone REMOVED]", listed.toString());
        CalledScriptDiff root = diffs.get(0);
        // Root's row is identical in both stacks, so every difference is zero.
        assertEquals(0, root.getExecTimeDiff());
        assertEquals(0, root.getTotalExecTimeDiff());
        assertEquals(0, root.getExecCountDiff());
    }
}

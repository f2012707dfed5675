/*
 * Four comparators for sorting diffs, by net time change or total time change, in ascending or
 * descending order. Each compares the two long values with < and >, so it returns -1, 0 or 1
 * without casting a long difference to int, which could overflow. Equal values return 0, so a
 * stable sort keeps their input order.
 */
package util;

import java.util.Comparator;

import scripts.CalledScriptDiff;

public class DiffComparator {

    /**
     * Ascending by net time change: diffs of -5, 10 and 3 sort as -5, 3, 10.
     */
    public static class ExecTimeAsc implements Comparator<CalledScriptDiff> {

        @Override
        public int compare(CalledScriptDiff calledScriptDiff, CalledScriptDiff otherScriptDiff) {

            if(calledScriptDiff.getExecTimeDiff() < otherScriptDiff.getExecTimeDiff()){
                return -1;
            }

            if(calledScriptDiff.getExecTimeDiff() > otherScriptDiff.getExecTimeDiff()){
                return 1;
            }

            return 0;
        }
    }

    /**
     * Descending by net time change: -5, 10 and 3 sort as 10, 3, -5, which puts the largest
     * increases first.
     */
    public static class ExecTimeDesc implements Comparator<CalledScriptDiff> {

        @Override
        public int compare(CalledScriptDiff calledScriptDiff, CalledScriptDiff otherScriptDiff) {

            if(calledScriptDiff.getExecTimeDiff() > otherScriptDiff.getExecTimeDiff()){
                return -1;
            }

            if(calledScriptDiff.getExecTimeDiff() < otherScriptDiff.getExecTimeDiff()){
                return 1;
            }

            return 0;
        }
    }

    /**
     * Ascending by total time change, which includes the time spent in children.
     */
    public static class TotalExecTimeAsc implements Comparator<CalledScriptDiff> {

        @Override
        public int compare(CalledScriptDiff calledScriptDiff, CalledScriptDiff otherScriptDiff) {

            if(calledScriptDiff.getTotalExecTimeDiff() < otherScriptDiff.getTotalExecTimeDiff()){
                return -1;
            }

            if(calledScriptDiff.getTotalExecTimeDiff() > otherScriptDiff.getTotalExecTimeDiff()){
                return 1;
            }

            return 0;
        }
    }

    /**
     * Descending by total time change.
     */
    public static class TotalExecTimeDesc implements Comparator<CalledScriptDiff> {

        @Override
        public int compare(CalledScriptDiff calledScriptDiff, CalledScriptDiff otherScriptDiff) {

            if(calledScriptDiff.getTotalExecTimeDiff() > otherScriptDiff.getTotalExecTimeDiff()){
                return -1;
            }

            if(calledScriptDiff.getTotalExecTimeDiff() < otherScriptDiff.getTotalExecTimeDiff()){
                return 1;
            }

            return 0;
        }
    }

}

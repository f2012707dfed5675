/*
 * Holds how one call path changed between two logs: net time, total time and call count, plus a
 * status. The constructor chooses the case from which side is null and keeps the node it reads
 * from, for its name, path, depth and root.
 */
package scripts;

import java.util.ArrayList;

import zaldavan.ScriptPathItem;

import org.apache.commons.lang.StringUtils;

public class CalledScriptDiff{


    /**
     * NEW means present only in the after log, REMOVED only in the before log, and EXISTING means
     * present in both.
     */
    public static enum ScriptStatus{
        EXISTING,
        NEW,
        REMOVED
    }

    private CalledScript script;
    private long execTimeDiff;
    private long totalExecTimeDiff;
    private int execCountDiff;
    private ScriptStatus status;

    /**
     * At least one argument must be non-null, since the last branch reads from beforeScript.
     * Example for EXISTING: before net 40, after net 55 gives execTimeDiff 15. For NEW and REMOVED
     * the present side's values are copied as they are, so they are not negated.
     */
    public CalledScriptDiff(CalledScript beforeScript, CalledScript afterScript){

        if(beforeScript == null && afterScript != null){ // New script
            this.script = afterScript;
            this.status = ScriptStatus.NEW;

            this.execTimeDiff = afterScript.getNetExecutionTime();
            this.totalExecTimeDiff = afterScript.getTotalExecutionTime();
            this.execCountDiff = afterScript.getCount();

            return;
        }else if(beforeScript != null && afterScript != null){ // Script has been called in both logs
            this.script = afterScript;
            this.status = ScriptStatus.EXISTING;
            this.execTimeDiff = afterScript.getNetExecutionTime() - beforeScript.getNetExecutionTime();
            this.totalExecTimeDiff = afterScript.getTotalExecutionTime() - beforeScript.getTotalExecutionTime();
            this.execCountDiff = afterScript.getCount() - beforeScript.getCount();

            return;
        }else{ // afterScript == null, means beforeScript existed but not called anymore

            // For REMOVED the stored node comes from the before tree, so its path and root are
            // those of the before log.
            this.script = beforeScript;
            this.status = ScriptStatus.REMOVED;
            this.execTimeDiff = beforeScript.getNetExecutionTime();
            this.totalExecTimeDiff = beforeScript.getTotalExecutionTime();
            this.execCountDiff = beforeScript.getCount();


        }


    }

    public long getExecTimeDiff(){
        return this.execTimeDiff;
    }

    public ArrayList<ScriptPathItem> getScriptPath(){
        return this.script.getPath();
    }

    public String getScriptName(){
        return this.script.getScriptName();
    }

    public String getRootScriptName(){
        return this.script.getRootScript().getScriptName();
    }

    public int getScriptDepth(){
        return this.script.getDepth();
    }

    public long getExecCountDiff(){
        return this.execCountDiff;
    }

    public ScriptStatus getStatus(){ return this.status; }

    public long getTotalExecTimeDiff() {
        return totalExecTimeDiff;
    }

    /**
     * Path items are joined with " > " from the root down to this script.
     */
    @Override
    public String toString() {
        return "[" + this.script.getScriptName() + ": " +
                "execTimeDiff=" + execTimeDiff +
                ", totalExecTimeDiff=" + this.totalExecTimeDiff +
                ", execCountDiff=" + execCountDiff +
                ", status=" + status +
                ", fullPath= " + StringUtils.join(this.script.getPath(), " > ") +
                "]";
    }
}

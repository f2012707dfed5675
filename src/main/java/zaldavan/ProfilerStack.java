/*
 * Reads one profiler log into a tree of script nodes. It scans forward to the call stack header
 * line, skips two more lines, and then parses records until it reaches a dashed line or the end of
 * the file. Each record's depth chooses its parent from the most recent node one level up. Every
 * node is stored by id in file order, so a node's descendants follow it directly.
 */
package zaldavan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import scripts.CalledScript;

public class ProfilerStack {


    /**
     * Insertion order follows the file. If an id repeats, the entry is replaced but keeps its
     * first position.
     */
    private LinkedHashMap<String, CalledScript> calledScriptsMap = new LinkedHashMap<>();

    public ProfilerStack(String fileName){
        File srcFile = new File(fileName);

        try(FileReader srcFileReader = new FileReader(srcFile)){

            BufferedReader srcBufferedReader = new BufferedReader(srcFileReader);

            // find the logs

            while(!isStartTraceLog(srcBufferedReader.readLine())){
                // just continue until reached the actual log entry
            }

            // skip 2 lines so the next readline returns the actual data
            for(int i=0;i<2;i++){
                // The two lines after the header are thrown away unchecked.
                srcBufferedReader.readLine();
            }

            String line;

            // Maps each depth to the most recent node seen at that depth.
            HashMap<Integer, CalledScript> parentTrackerMap = new HashMap<Integer, CalledScript>();

            while((line = srcBufferedReader.readLine()) != null){
                if(isEndTraceLog(line)){
                    break;
                }

                LogFileRecord params = new LogFileRecord(line);

                // Example: a depth 2 record looks up its parent at depth 1. A depth 0 record looks
                // up depth 0, which the removal below has just cleared, so its parent is null.
                int currentParentDepth = (params.getDepth() == 0) ? 0 : params.getDepth() - 1;


                // The new node replaces the previous sibling at this depth. Example: with records
                // a(0), b(1), c(2), d(1), d removes b and gets a as its parent.
                if(parentTrackerMap.containsKey(params.getDepth())){
                    parentTrackerMap.remove(params.getDepth());
                }

                CalledScript parentNode = parentTrackerMap.get(currentParentDepth);

                CalledScript scriptNode = new CalledScript(params.getScriptName(), params.getCallCount(), params.getTotalExecutionTime(), parentNode);

                // After the removal this is always true, so the newest node at each depth is the
                // one kept.
                if(!parentTrackerMap.containsKey(params.getDepth())){
                    parentTrackerMap.put(params.getDepth(), scriptNode);
                }



                this.calledScriptsMap.put(scriptNode.getId(), scriptNode);

            }


            // Reaching the end marker or the end of file ends the read; the reader is closed on
            // every exit and an IOException ends the run.

        } catch (IOException e) {
            // Turns a read failure into an unchecked exception, which ends the run in the caller's
            // catch.
            throw new UncheckedIOException(e);
        }

    }

    private boolean isEndTraceLog(String line){
        return line.contains("-----------------------------------------------------");
    }

    private boolean isStartTraceLog(String line){
        return line.startsWith("---------- SCRIPT CALL STACKS ----------");
    }

    /**
     * Returns the live map rather than a copy.
     */
    public LinkedHashMap<String, CalledScript> getCalledScriptsMap(){
        return this.calledScriptsMap;
    }

    public CalledScript getCalledScriptById(String id){
        return this.calledScriptsMap.get(id);
    }

}

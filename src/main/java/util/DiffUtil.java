package util;

import java.util.ArrayList;
import java.util.Iterator;

import zaldavan.ProfilerStack;

import scripts.CalledScript;
import scripts.CalledScriptDiff;

/**
 * Both maps keep parse order, so a node's descendants directly follow it and iteration can skip a
 * subtree by depth alone.
 */
public class DiffUtil {

    public static ArrayList<CalledScriptDiff> getDiff(ProfilerStack before, ProfilerStack after){

        ArrayList<CalledScriptDiff> results = new ArrayList<>();

        // In the first pass every after node produces a result, except descendants of a node that
        // is NEW.
        Iterator<String> afterIt = after.getCalledScriptsMap().keySet().iterator();

        boolean skipChildren = false;

        while(afterIt.hasNext()){
            String currentScriptId = afterIt.next();

            CalledScript afterScript = after.getCalledScriptById(currentScriptId);

            CalledScript beforeScript = before.getCalledScriptById(currentScriptId);

            if(skipChildren){
                /**
                 * children of the last added script follow it directly,
                 * so the current script's depth is compared with the depth
                 * of the last item in the results
                 */
                int resultsCnt = results.size();
                // An empty result list falls back to depth 0.
                int depthOfLastAdded = (resultsCnt > 0) ? results.get(resultsCnt - 1).getScriptDepth() : 0;

                /**
                 * this script is skipped if its depth is greater than depthOfLastAdded
                 */
                int currentDepth = afterScript.getDepth();




                // A greater depth means this node is still inside the subtree of the last added
                // node, and the new parent already covers its time.
                if(currentDepth > depthOfLastAdded){
                    continue;
                }else{
                    skipChildren = false;
                }


            }

            if(beforeScript == null){ // this script has been added now, so its children are skipped
                skipChildren = true;
            }

            CalledScriptDiff scriptDiff = new CalledScriptDiff(beforeScript, afterScript);

            results.add(scriptDiff);

        }

        // The second pass only adds REMOVED nodes, so results from the first pass always come
        // before them.
        Iterator<String> beforeIt = before.getCalledScriptsMap().keySet().iterator();

        skipChildren = false;

        while(beforeIt.hasNext()){
            String currentScriptId = beforeIt.next();


            CalledScript afterScript = after.getCalledScriptById(currentScriptId);

            CalledScript beforeScript = before.getCalledScriptById(currentScriptId);

            if(skipChildren){
                /**
                 * children of the last added script follow it directly,
                 * so the current script's depth is compared with the depth
                 * of the last item in the results
                 */
                int resultsCnt = results.size();
                // Because this pass only appends REMOVED nodes, the last result is the removed
                // root of the subtree being skipped.
                int depthOfLastAdded = (resultsCnt > 0) ? results.get(resultsCnt - 1).getScriptDepth() : 0;

                /**
                 * this script is skipped if its depth is greater than depthOfLastAdded
                 */
                int currentDepth = beforeScript.getDepth();




                if(currentDepth > depthOfLastAdded){
                    continue;
                }else{
                    skipChildren = false;
                }


            }

            if(afterScript == null){ // Found a REMOVED script
                CalledScriptDiff scriptDiff = new CalledScriptDiff(beforeScript, null);
                results.add(scriptDiff);
                skipChildren = true;
            }

        }

        return results;

    }

}

/*
 * A node in a call tree built from one profiler log. Each node stores its call count and total
 * time, and keeps its children in a map keyed by id. The constructor registers the node with its
 * parent, which subtracts the child's total time from its own net time. A node's id hashes its
 * parent's id together with its own name, so the same call path gets the same id in both logs.
 * That shared id is what lets the two logs be matched.
 */
package scripts;

import java.util.ArrayList;
import java.util.HashMap;

import zaldavan.ScriptPathItem;

import org.apache.commons.codec.digest.DigestUtils;

public class CalledScript {

    private String id;
    private CalledScript rootScript;
    private CalledScript parentNode;
    private HashMap<String, CalledScript> childrenMap;
    private String scriptName;
    private int callCount;
    private long totalExecutionTime;
    private long netExecutionTime;
    private ArrayList<ScriptPathItem> path;

    /**
     * Net time starts equal to total time and only shrinks as children register. The order
     * matters: the id needs the parent field already set, the path item needs the id, and
     * registering with the parent needs the id and the total time.
     */
    public CalledScript(String scriptName, int callCount, long executionTime, CalledScript parentNode){

        this.scriptName = scriptName;
        this.callCount = callCount;
        this.totalExecutionTime = executionTime;
        this.netExecutionTime = executionTime;
        this.parentNode = parentNode;
        this.id = this.generateNodeId(parentNode, scriptName);
        this.childrenMap = new HashMap<>();
        this.setPath(scriptName, parentNode);

        if(parentNode != null){
            parentNode.addChildNode(this);
        }

    }

    /**
     * Each node's path runs from the root down to itself, one item per level.
     */
    private void setPath(String scriptName, CalledScript parentNode){
        ScriptPathItem thisItem = new ScriptPathItem(this.id, scriptName);

        if(parentNode == null){
            this.path = new ArrayList<>();
        }else{
            // getPath returns a copy, so appending this node never changes the parent's path.
            this.path = parentNode.getPath();
        }

        this.path.add(thisItem);
    }

    public void addChildNode(CalledScript childNode){

        // A second child with the same name under the same parent gets the same id and replaces
        // the first in the map, yet both subtractions below still apply.
        this.childrenMap.put(childNode.getId(), childNode);

        // Example: a parent with total 100 whose children have totals 30 and 50 ends with net 20.
        this.setNetExecutionTime(this.netExecutionTime - childNode.getTotalExecutionTime());


    }

    public HashMap<String, CalledScript> getChildrenNodes(){
        return this.childrenMap;
    }

    public CalledScript getChildNodeById(String childNodeId){
        return this.childrenMap.get(childNodeId);
    }

    /**
     * Example: a root named "a" gets sha256Hex("a"), and its child "b" gets sha256Hex of that hex
     * id followed by "b".
     */
    private String generateNodeId(CalledScript parentNode, String scriptName){

        // The parentNode argument is ignored; this.parentNode is already set before this is
        // called.
        return DigestUtils.sha256Hex(
                (this.parentNode != null) ? this.parentNode.getId() + scriptName : scriptName
        );

    }

    public String getId(){
        return this.id;
    }

    public String getScriptName(){ return this.scriptName; }

    public int getCount(){
        return this.callCount;
    }

    public long getTotalExecutionTime(){
        return this.totalExecutionTime;
    }

    public CalledScript getParentNode(){
        return this.parentNode;
    }


    public long getNetExecutionTime(){
        return this.netExecutionTime;
    }

    public void setNetExecutionTime(long newNetExecTime){
        this.netExecutionTime = newNetExecTime;
    }

    /**
     * Returns a copy, so callers can append to it freely.
     */
    public ArrayList<ScriptPathItem> getPath(){
        return new ArrayList<>(this.path);
    }

    /**
     * A root's path holds one item, so its depth is 0.
     */
    public int getDepth(){
        return this.path.size() - 1;
    }

    /**
     * The root is found by walking up the parents once and is then cached.
     */
    public CalledScript getRootScript(){
        if(this.rootScript != null){
            return this.rootScript;
        }else if(this.parentNode == null){
            return this;
        }else{
            this.rootScript = this.parentNode.getRootScript();
            return this.rootScript;
        }
    }

    @Override
    public String toString() {
        return "ScriptNode [scriptName=" + scriptName +
                ", id= "+ this.id +
                ", callCount=" + callCount +
                ", netExecutionTime=" + netExecutionTime +
                ", totalExecutionTime=" + totalExecutionTime +
                "]";
    }
}

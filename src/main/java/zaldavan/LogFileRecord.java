/*
 * Parses one call stack line of a profiler log into its total time, call count, nesting depth and
 * script name. Tokens are separated by whitespace.
 */
package zaldavan;

public class LogFileRecord {

    private String scriptName;
    private int callCount;
    private long totalExecutionTime;
    private int depth;

    /**
     * Token 0 is the total time and token 4 is the call count. From token 5 on, each "." token
     * adds one level of depth, and the first other token is the name. If every token from 5 on is
     * a dot, the name stays the token at index 5.
     */
    public LogFileRecord(String line) {

        String arr[] = line.trim().split("\\s++");

        int nameIndex = 5;
        depth = 0;
        for(int i=nameIndex;i<arr.length;i++){
            if(arr[i].equals(".")){
                depth++;
            }else{
                nameIndex = i;
                break;
            }
        }

        this.scriptName = arr[nameIndex];

        // Characters other than digits and dots are removed before parsing, so "1,234" becomes
        // 1234.
        this.callCount = Integer.parseInt(arr[4].replaceAll("[^\\d.]", ""));
        this.totalExecutionTime = Long.parseLong(arr[0].replaceAll("[^\\d.]", ""));
    }

    public String getScriptName() { return this.scriptName; }

    public int getCallCount(){ return this.callCount; }

    public long getTotalExecutionTime(){ return this.totalExecutionTime; }

    public int getDepth(){ return this.depth; }

}

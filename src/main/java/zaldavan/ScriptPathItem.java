package zaldavan;

/**
 * One step of a call path, holding an id and a script name.
 */
public class ScriptPathItem {

    private String id;
    private String scriptName;

    public ScriptPathItem(String id, String scriptName) {
        this.id = id;
        this.scriptName = scriptName;
    }

    // Paths are joined into "A > B > C" for the report, so an item prints as its script name.
    @Override
    public String toString() {
        return this.scriptName;
    }

}

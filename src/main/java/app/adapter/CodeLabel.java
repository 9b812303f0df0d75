/*
 * Holds an integer code and a text label, set in the constructor and exposed only through getters.
 */
package app.adapter;

public class CodeLabel {
    private int code;
    private String label;

    public CodeLabel(int code, int num, String label){
        this.code = code;
        this.label = label;
    }

    public int getCode(){
        return code;
    }

    public String getLabel(){
        return label;
    }
}

package com.veltenia.components;

public class Option {
    
    /** A label corresponding to the option. */
    
    private String label;
    
    /** Code corresponding to the option. */
    
    private int code;

    /** Create an Option item with a label. */
    
    public Option(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
    
    public boolean isSelectable() {
        return false;
    }

    public boolean equals(Object o) {
        Option rhs = null;
        if ((o instanceof Option) && ((rhs = (Option)o).code == code) && 
                (rhs.label.equals(label))) {
            return true;
        }
        return false;        
    }
}

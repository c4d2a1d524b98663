/*
 * Describes one table column by its name, type, optional size and optional constraint flags.
 * toString renders it as a column-definition fragment by joining the name, the type, a size in
 * parentheses and the text of each flag.
 */
package com.evrovan.toptennews.database.schema;

public class TableColumn {

    final String   name;
    final ColumnType type;
    final int            size;
    final ColumnFlag[]   constraints;

    public String getName() {
        return name;
    }

    public TableColumn(String name, ColumnType type, int size,
                       ColumnFlag[] constraints) {
        super();
        this.name = name;
        this.type = type;
        this.size = size;
        // A null or empty flags array is stored as null, so toString must check for null. A
        // non-empty array is copied element by element, so later writes to the caller's array do
        // not change this column.
        if (constraints == null || constraints.length <= 0) {
            this.constraints = null;
        } else {
            this.constraints = new ColumnFlag[constraints.length];
            for (int i = 0; i < constraints.length; i++) {
                this.constraints[i] = constraints[i];
            }
        }
    }

    @Override
    public String toString() {
        String ret = name + " " + type.toString();
        // A size of 0 or less is left out. For example, name "title", VARCHAR and size 64 give
        // "title VARCHAR (64) ", with a space on both sides of the parentheses and another space
        // before each flag.
        if (size > 0) {
            ret += String.format(" (%d) ", size);
        }
        if (constraints != null && constraints.length > 0) {
            for (int i = 0; i < constraints.length; i++) {
                ret += " ";
                ret += constraints[i].toString();
            }
        }
        return ret;
    }
    
    public enum ColumnFlag {
        PRIMARY_KEY,
        AUTO_INCREMENT;
        
        @Override
        public String toString(){
            // Each flag prints as SQL-style words with a space instead of an underscore, so
            // AUTO_INCREMENT becomes "AUTO INCREMENT".
            String ret = "";
            switch(this){
            case PRIMARY_KEY:
                ret = "PRIMARY KEY";
                break;
            case AUTO_INCREMENT:
                ret = "AUTO INCREMENT";
                break;
            }
            return ret;
        }
    }
    
    public enum ColumnType{
        TEXT,
        VARCHAR,
        INTEGER;
        @Override
        public String toString(){
            return super.toString();
        }
    }
}

/*
 * Summarises one indent for a list row: its number, date, category, line count, total pieces,
 * status text and a closed flag.
 */
package models;

public class IndentListModel {
    String sIndentNumber;
    String sIndentDate;
    String sItemCategory;
    int iTotalLines;
    int iTotalQtyPcs;
    String sIndentStatus;
    boolean bIndentClosed;

    /**
     * The no-argument constructor leaves the strings null, the counts zero and the closed flag
     * false.
     */
    public IndentListModel(){}

    /**
     * Arguments take total pieces before line count, although the fields are declared the other
     * way round. Both are ints, so swapping them compiles without error.
     */
    public IndentListModel(String sIndentNumber, String sIndentDate, String sCategory, int iTotalQtyPcs, int iTotalLines, String sIndentStatus, boolean bIndentClosed) {
        this.sIndentNumber = sIndentNumber;
        this.sIndentDate = sIndentDate;
        this.sItemCategory = sCategory;
        this.iTotalLines =  iTotalLines;
        this.iTotalQtyPcs = iTotalQtyPcs;
        this.sIndentStatus = sIndentStatus;
        this.bIndentClosed = bIndentClosed;
    }

    public String getIndentNumber() {
        return sIndentNumber;
    }

    public String getIndentDate() {
        return sIndentDate;
    }

    public String getItemCategory() {
        return sItemCategory;
    }

    public int getLineCount() {
        return iTotalLines;
    }

    public int getTotalQtyPcs() { return iTotalQtyPcs; }

    public String getIndentStatus() {
        return sIndentStatus;
    }

    public boolean getIndentClosed() {
        return bIndentClosed;
    }
}

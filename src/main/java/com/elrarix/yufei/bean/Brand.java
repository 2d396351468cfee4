/*
 * Data holder for a brand: an int id, a picture path, a name and a select flag.
 */
package com.elrarix.yufei.bean;

public class Brand {
    private int id;
    private String litpic;
    private String chinesename;
    /**
     * Starts false and changes only through setSelect; nothing here keeps one brand selected at a
     * time.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getChinesename() {
        return chinesename;
    }

    public void setChinesename(String chinesename) {
        this.chinesename = chinesename;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

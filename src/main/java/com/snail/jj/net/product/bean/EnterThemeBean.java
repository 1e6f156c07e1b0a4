/*
 * Response holder with a numeric code and its text, one ThemeEntEntity and a list of EntsEntity.
 * Both nested types carry the same four strings: enterprise name and id, theme colour and app
 * start page. They are separate, unrelated classes, so a ThemeEntEntity cannot go into the ents
 * list, and moving data between them means copying each field.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class EnterThemeBean {
    private String codeInfo;
    private int code;
    /**
     * Null until setThemeEnt is called; it is a single object, independent of the entries in ents.
     */
    private ThemeEntEntity themeEnt;
    /**
     * Null until setEnts is called; the getter returns the stored list itself.
     */
    private List<EntsEntity> ents;

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setThemeEnt(ThemeEntEntity themeEnt) {
        this.themeEnt = themeEnt;
    }

    public void setEnts(List<EntsEntity> ents) {
        this.ents = ents;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public int getCode() {
        return code;
    }

    public ThemeEntEntity getThemeEnt() {
        return themeEnt;
    }

    public List<EntsEntity> getEnts() {
        return ents;
    }

    public static class ThemeEntEntity {
        private String SEntName;
        private String SEntId;
        /**
         * Colour is kept as the raw string set, with no parsing or format check.
         */
        private String SThemeColour;
        private String SAppStartPage;

        public void setSAppStartPage(String SAppStartPage) {
            this.SAppStartPage = SAppStartPage;
        }

        public void setSEntId(String SEntId) {
            this.SEntId = SEntId;
        }

        public void setSEntName(String SEntName) {
            this.SEntName = SEntName;
        }

        public void setSThemeColour(String SThemeColour) {
            this.SThemeColour = SThemeColour;
        }

        public String getSAppStartPage() {
            return SAppStartPage;
        }

        public String getSEntId() {
            return SEntId;
        }

        public String getSEntName() {
            return SEntName;
        }

        public String getSThemeColour() {
            return SThemeColour;
        }
    }

    /**
     * Same four fields as ThemeEntEntity, each read and written only through its own accessor.
     */
    public static class EntsEntity {
        private String SEntName;
        private String SEntId;
        private String SThemeColour;
        private String SAppStartPage;

        public void setSAppStartPage(String SAppStartPage) {
            this.SAppStartPage = SAppStartPage;
        }

        public void setSEntId(String SEntId) {
            this.SEntId = SEntId;
        }

        public void setSEntName(String SEntName) {
            this.SEntName = SEntName;
        }

        public void setSThemeColour(String SThemeColour) {
            this.SThemeColour = SThemeColour;
        }

        public String getSAppStartPage() {
            return SAppStartPage;
        }

        public String getSEntId() {
            return SEntId;
        }

        public String getSEntName() {
            return SEntName;
        }

        public String getSThemeColour() {
            return SThemeColour;
        }
    }
}

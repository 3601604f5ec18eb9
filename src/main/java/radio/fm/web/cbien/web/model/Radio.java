/*
 * Mutable bean for one radio, with twelve fields that each have a plain getter and setter and no
 * other logic. Instances are filled field by field through the setters.
 */
package radio.fm.web.cbien.web.model;

/**
 * A radio as the data server sends it and the local base keeps it: its stream url, its Base64 logo,
 * its colours and where it is listed.
 */
public class Radio {

    /**
     * The recordings screen matches this value against folder names. In the test, the radio "medi"
     * owns the "medi" folder, and a folder that matches no reference gets no row.
     */
    private String reference;
    /**
     * Display name; the recordings screen shows it as the toolbar title when that radio's folder
     * is opened.
     */
    private String libelle;
    private String url;
    private String logo;
    /**
     * Colour as text; the test uses forms such as "#ffffff".
     */
    private String foreground;
    private String backgroundColor;
    /**
     * Separate from visible below: one flag is about the logo, the other about the radio itself.
     */
    private boolean logoVisible;
    private boolean visible;
    private String typeRadio;
    /**
     * An Integer, unlike the boolean flags, so it can be null when no position was given.
     */
    private Integer posRad;
    private String postkey;
    private String newComment;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getForeground() {
        return foreground;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isLogoVisible() {
        return logoVisible;
    }

    public void setLogoVisible(boolean logoVisible) {
        this.logoVisible = logoVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTypeRadio() {
        return typeRadio;
    }

    public void setTypeRadio(String typeRadio) {
        this.typeRadio = typeRadio;
    }

    public Integer getPosRad() {
        return posRad;
    }

    public void setPosRad(Integer posRad) {
        this.posRad = posRad;
    }

    public String getPostkey() {
        return postkey;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public String getNewComment() {
        return newComment;
    }

    public void setNewComment(String newComment) {
        this.newComment = newComment;
    }
}

/*
 * Namespace URI and attribute name used to read a custom font from XML.
 */
package it.cytazo.ipetrolifera.ui;

interface CustomizableFont {
    String PREFIX = "http://schemas.android.com/apk/res/it.cytazo.ipetrolifera";
    String FONT_ATTRIBUTE = "font";
}

/*
 * Spell-checker toolbar menu made of one ToolbarMenuPageSpellChecker page built on the given
 * controller.
 */
package com.dorrinia.samepage.nativeToolbar;

public class ToolbarMenuSpellChecker extends ToolbarMenu {

    public ToolbarMenuSpellChecker(ToolbarMenuController controller) {
        super(new ToolbarMenuPage[] {
            new ToolbarMenuPageSpellChecker(controller)
        },controller);
    }

}

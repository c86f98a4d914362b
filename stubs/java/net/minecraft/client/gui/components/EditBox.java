// Stand-in for Minecraft's EditBox: a text field that, while focused, takes typed characters and
// Backspace, and keeps its text within its maximum length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorUneditable(int textColorUneditable) {
        this.textColorUneditable = textColorUneditable;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        if (codePoint >= ' ' && codePoint != 127) {
            // Appends at the end, since there is no cursor, and lets through the section sign,
            // which the game's chat-character filter rejects.
            setValue(value + codePoint);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace (GLFW 259) is handled, always cutting the last character; arrows, Delete
        // and clipboard keys do nothing here.
        if (!isFocused() || keyCode != 259) {
            return false;
        }
        value = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        return true;
    }

    /** Draws the text, or while it is empty the hint, or else the suggestion. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int inset = bordered ? 4 : 0;
        if (!value.isEmpty()) {
            graphics.drawString(font, value, getX() + inset, getY() + (height - 8) / 2, textColor, true);
        } else if (hint != null || suggestion != null) {
            graphics.drawString(font, hint != null ? hint.getString() : suggestion, getX() + inset, getY() + (height - 8) / 2, textColorUneditable, true);
        }
    }
}

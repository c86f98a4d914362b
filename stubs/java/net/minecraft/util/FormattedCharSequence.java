// Stand-in for Minecraft's FormattedCharSequence: one wrapped line of text made by Font.split.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}

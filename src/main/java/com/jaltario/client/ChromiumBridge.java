/*
 * Embeds a Chromium browser in a GUI screen through one of two optional browser mods, reached only
 * by reflection and class-name strings so neither has to be on the classpath. create tries the
 * classic backend first and falls back to building the MCEF2 web view widget, returning empty when
 * neither works. The resulting ChromiumView keeps GUI-space bounds; in classic mode it draws the
 * browser texture itself and forwards mouse, key and navigation calls reflectively, with sizes and
 * coordinates multiplied by the GUI scale, while in MCEF2 mode it mostly declines input and
 * exposes the widget to the caller.
 */
package com.jaltario.client;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ChromiumBridge {
    private static final String MCEF_CLASSIC = "com.cinemamod.mcef.MCEF";
    private static final String MCEF2_WEB_VIEW = "org.eu.hanana.mc.mcef2.mod.screen.widget.WebViewWidget";

    private ChromiumBridge() {
    }

    /**
     * The two checks differ: classic needs its runtime to report itself initialized, MCEF2 only
     * needs a loadable class.
     */
    public static boolean isAvailable() {
        return isClassicAvailable() || isMcef2Available();
    }

    /**
     * Classic wins whenever createBrowser succeeds, even if the MCEF2 class is also present;
     * createBrowser takes no position, so x and y live only in the view.
     */
    public static Optional<ChromiumView> create(Screen screen, int x, int y, int width, int height, String url) {
        Optional<ChromiumView> classic = createClassic(x, y, width, height, url);
        if (classic.isPresent()) {
            return classic;
        }
        return createMcef2(screen, x, y, width, height, url);
    }

    private static boolean isClassicAvailable() {
        try {
            Class<?> mcef = Class.forName(MCEF_CLASSIC);
            // Boolean.TRUE.equals treats a null result as not initialized; LinkageError covers a
            // class that is found but fails to link or initialize.
            return Boolean.TRUE.equals(mcef.getMethod("isInitialized").invoke(null));
        } catch (ReflectiveOperationException | LinkageError exception) {
            return false;
        }
    }

    private static boolean isMcef2Available() {
        try {
            Class.forName(MCEF2_WEB_VIEW);
            return true;
        } catch (ClassNotFoundException | LinkageError exception) {
            return false;
        }
    }

    private static Optional<ChromiumView> createClassic(int x, int y, int width, int height, String url) {
        try {
            Class<?> mcef = Class.forName(MCEF_CLASSIC);
            // The browser is sized in window pixels: a 300 by 200 view at GUI scale 2.0 asks for
            // 600 by 400, while the view keeps 300 by 200 for drawing.
            Object browser = mcef.getMethod("createBrowser", String.class, boolean.class, int.class, int.class)
                    .invoke(null, url, true, scaled(width), scaled(height));
            return Optional.of(ChromiumView.classic(browser, x, y, width, height));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return Optional.empty();
        }
    }

    private static Optional<ChromiumView> createMcef2(Screen screen, int x, int y, int width, int height, String url) {
        try {
            Class<?> type = Class.forName(MCEF2_WEB_VIEW);
            // The widget constructor takes GUI coordinates, so nothing is scaled on this path.
            Constructor<?> constructor = type.getConstructor(Screen.class, int.class, int.class, int.class, int.class, Component.class, String.class);
            Object widget = constructor.newInstance(screen, x, y, width, height, Component.empty(), url);
            return Optional.of(ChromiumView.mcef2(widget, x, y, width, height));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return Optional.empty();
        }
    }

    private static int scaled(int guiPixels) {
        // Truncates after scaling and never returns less than 1: 150 GUI pixels at scale 3.0 give
        // 450, and 0 gives 1.
        return Math.max(1, (int) (guiPixels * Minecraft.getInstance().getWindow().getGuiScale()));
    }

    /**
     * Exactly one of two modes holds: widget is null for a classic browser, or widget is the same
     * object as delegate for MCEF2; most methods branch on widget == null.
     */
    public static final class ChromiumView implements Closeable {
        private final Object delegate;
        private final AbstractWidget widget;
        private int x;
        private int y;
        private int width;
        private int height;

        private ChromiumView(Object delegate, AbstractWidget widget, int x, int y, int width, int height) {
            this.delegate = delegate;
            this.widget = widget;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        private static ChromiumView classic(Object browser, int x, int y, int width, int height) {
            return new ChromiumView(browser, null, x, y, width, height);
        }

        private static ChromiumView mcef2(Object widget, int x, int y, int width, int height) {
            // A constructed object that is not an AbstractWidget throws ClassCastException here,
            // which createMcef2 catches and turns into empty.
            return new ChromiumView(widget, (AbstractWidget) widget, x, y, width, height);
        }

        public Optional<AbstractWidget> widget() {
            return Optional.ofNullable(widget);
        }

        public void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            if (widget != null) {
                widget.setPosition(x, y);
                widget.setWidth(width);
                widget.setHeight(height);
            } else {
                // The classic browser only learns its new size, in scaled pixels; its position
                // exists solely in the fields above.
                invoke("resize", int.class, ChromiumBridge.scaled(width), int.class, ChromiumBridge.scaled(height));
            }
        }

        public void render(GuiGraphics graphics) {
            if (widget != null) {
                return;
            }
            try {
                Boolean ready = (Boolean) delegate.getClass().getMethod("isTextureReady").invoke(delegate);
                // A null from isTextureReady throws NullPointerException on unboxing and lands in
                // the error panel below, not the loading panel.
                if (!ready) {
                    graphics.fill(x, y, x + width, y + height, 0xFF101820);
                    graphics.drawString(Minecraft.getInstance().font, "Chromium lädt...", x + 8, y + 8, 0xFFFFFFFF, false);
                    return;
                }
                ResourceLocation texture = (ResourceLocation) delegate.getClass().getMethod("getTextureLocation").invoke(delegate);
                if (texture != null) {
                    // Giving width and height as both drawn size and texture size maps the whole
                    // texture onto the view, so a window-resolution texture is shown at GUI size;
                    // a null texture draws nothing.
                    graphics.blit(texture, x, y, 0.0F, 0.0F, width, height, width, height);
                }
            } catch (ReflectiveOperationException | RuntimeException exception) {
                graphics.fill(x, y, x + width, y + height, 0xFF101820);
                graphics.drawString(Minecraft.getInstance().font, "Chromium-Renderfehler", x + 8, y + 8, 0xFFFFFFFF, false);
            }
        }

        public void loadUrl(String url) {
            if (widget != null) {
                // MCEF2 navigation goes to the inner browser from getCefBrowserMC rather than the
                // widget; the classic browser is also focused.
                invokeMcef2Browser("loadURL", String.class, url);
            } else {
                invoke("loadURL", String.class, url);
                invoke("setFocus", boolean.class, true);
            }
        }

        public void reload() {
            if (widget != null) {
                invokeMcef2Browser("reload");
            } else {
                invoke("reload");
            }
        }

        public void goBack() {
            if (widget != null) {
                invokeMcef2Browser("goBack");
            } else {
                invoke("goBack");
            }
        }

        public void goForward() {
            if (widget != null) {
                invokeMcef2Browser("goForward");
            } else {
                invoke("goForward");
            }
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Returns false, leaving the event to the caller, in MCEF2 mode or when the press is
            // outside the view.
            if (widget != null || !contains(mouseX, mouseY)) {
                return false;
            }
            // With x = 100 at GUI scale 2.0, a click at 130.7 gives (int) 30.7 = 30, sent as 60.
            invoke("sendMousePress", int.class, localX(mouseX), int.class, localY(mouseY), int.class, button);
            invoke("setFocus", boolean.class, true);
            return true;
        }

        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            if (widget != null || !contains(mouseX, mouseY)) {
                return false;
            }
            invoke("sendMouseRelease", int.class, localX(mouseX), int.class, localY(mouseY), int.class, button);
            invoke("setFocus", boolean.class, true);
            return true;
        }

        public void mouseMoved(double mouseX, double mouseY) {
            if (widget != null) {
                // Mouse moves are the only input this view forwards to the MCEF2 widget; classic
                // moves outside the view are dropped.
                widget.mouseMoved(mouseX, mouseY);
            } else if (contains(mouseX, mouseY)) {
                invoke("sendMouseMove", int.class, localX(mouseX), int.class, localY(mouseY));
            }
        }

        public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
            if (widget != null || !contains(mouseX, mouseY)) {
                return false;
            }
            invoke("sendMouseWheel", int.class, localX(mouseX), int.class, localY(mouseY), double.class, scrollY, int.class, 0);
            return true;
        }

        /**
         * In classic mode every key press is consumed and forwarded wherever the mouse is;
         * scanCode is widened to long to match the looked-up sendKeyPress signature.
         */
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            if (widget != null) {
                return false;
            }
            invoke("sendKeyPress", int.class, keyCode, long.class, (long) scanCode, int.class, modifiers);
            invoke("setFocus", boolean.class, true);
            return true;
        }

        public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
            if (widget != null) {
                return false;
            }
            invoke("sendKeyRelease", int.class, keyCode, long.class, (long) scanCode, int.class, modifiers);
            return true;
        }

        public boolean charTyped(char codePoint, int modifiers) {
            if (widget != null || codePoint == 0) {
                return false;
            }
            invoke("sendKeyTyped", char.class, codePoint, int.class, modifiers);
            return true;
        }

        @Override
        public void close() {
            // Exceptions from a Closeable delegate are swallowed; otherwise a public no-argument
            // close is tried reflectively and silently skipped if absent.
            if (delegate instanceof Closeable closeable) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            } else {
                invoke("close");
            }
        }

        private boolean contains(double mouseX, double mouseY) {
            // Half-open rectangle: the left and top edges are inside, x + width and y + height are
            // outside.
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        private int localX(double mouseX) {
            return ChromiumBridge.scaled((int) (mouseX - x));
        }

        private int localY(double mouseY) {
            return ChromiumBridge.scaled((int) (mouseY - y));
        }

        private void invokeMcef2Browser(String methodName) {
            invokeMcef2Browser(methodName, null, null);
        }

        /**
         * The inner browser is looked up again on each call, and a null parameterType selects the
         * no-argument overload; reflective failures are ignored, making an unsupported method a
         * no-op.
         */
        private void invokeMcef2Browser(String methodName, Class<?> parameterType, Object value) {
            try {
                Object browser = delegate.getClass().getMethod("getCefBrowserMC").invoke(delegate);
                Method method = parameterType == null
                        ? browser.getClass().getMethod(methodName)
                        : browser.getClass().getMethod(methodName, parameterType);
                if (parameterType == null) {
                    method.invoke(browser);
                } else {
                    method.invoke(browser, value);
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        /**
         * Arguments alternate class and value: invoke("resize", int.class, 600, int.class, 400)
         * calls resize(int, int) with 600 and 400, the boxed values being unboxed by
         * Method.invoke. An unpaired trailing element is dropped by the division, and only public
         * methods are found.
         */
        private void invoke(String methodName, Object... signatureAndValues) {
            try {
                int count = signatureAndValues.length / 2;
                Class<?>[] signature = new Class[count];
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    signature[i] = (Class<?>) signatureAndValues[i * 2];
                    values[i] = signatureAndValues[i * 2 + 1];
                }
                delegate.getClass().getMethod(methodName, signature).invoke(delegate, values);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}

/*
 * Runs a phone-style interface drawn over the game, with one PhoneScreenState loaded on demand
 * from a PhoneDataStoreV2 under the game directory and one PhoneAppView per app kept in a map.
 * Opening an app closes the current view, clears every widget, lets the new view add its own, and
 * then adds the back button and dock on top. Each frame draws the device frame, status bar, view
 * content, toast and finally the widgets. Each tick advances the timer and merges contacts,
 * messages and call status queued in PhoneClientInbox, and most edits write the whole state back
 * through save(). Web fetches and online answers run on a small shared daemon pool and hand their
 * results back to the client thread through Minecraft.execute.
 */
package com.jaltario.client;

import com.jaltario.network.PhoneCallInvitePayload;
import com.jaltario.network.PhoneMessagePayload;
import com.jaltario.phone.PhoneApp;
import com.jaltario.phone.PhoneCallSession;
import com.jaltario.phone.PhoneContact;
import com.jaltario.phone.PhoneDataStoreV2;
import com.jaltario.phone.PhoneLanguage;
import com.jaltario.phone.PhoneMessage;
import com.jaltario.phone.PhoneNote;
import com.jaltario.phone.PhoneScreenState;
import com.jaltario.phone.PhoneThread;
import com.jaltario.phone.PhoneTimerState;
import com.jaltario.phone.PhoneTodo;
import com.jaltario.service.CalculatorService;
import com.jaltario.service.CraftGptService;
import com.jaltario.service.LlmService;
import com.jaltario.service.PhotoGalleryService;
import com.jaltario.service.WebSearchService;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * The screen is its own PhoneAppContext, so views reach state, saving, toasts and navigation
 * through this instance; as inner classes they also call the private helpers and read the screen's
 * fields directly.
 */
public final class PhoneShellScreen extends Screen implements PhoneAppContext {
    /**
     * Colors are packed ARGB with the alpha byte first, so 0xFF means opaque and lower leading
     * bytes, as in GLASS, let the background show through.
     */
    private static final int TEXT = 0xFFEAF1F5;
    private static final int TEXT_DARK = 0xFF172026;
    private static final int MUTED = 0xFF9BAAB3;
    private static final int CARD = 0xFF172129;
    private static final int CARD_HOVER = 0xFF22303A;
    private static final int GLASS = 0xEE0C1117;
    private static final int SCREEN_BG = 0xFF0A0E13;
    private static final int POSITIVE = 0xFF55D6A7;
    private static final int WARNING = 0xFFFFC857;
    private static final int DANGER = 0xFFFF6B6B;
    /**
     * Formats local wall-clock time as 24-hour hours and minutes for the status bar and the clock
     * app.
     */
    private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Static, so one pool of three worker threads is shared by every screen instance, and work
     * started on one screen keeps running after it is replaced; the factory marks the threads as
     * daemons.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(3, new NamedThreadFactory());
    /**
     * Order here is the order of the home grid, filled left to right and then row by row; HOME
     * itself is left out, leaving twelve tiles.
     */
    private static final PhoneApp[] HOME_APPS = new PhoneApp[] {
            PhoneApp.CHAT,
            PhoneApp.CALLS,
            PhoneApp.NOTES,
            PhoneApp.TODOS,
            PhoneApp.CLOCK,
            PhoneApp.SETTINGS,
            PhoneApp.CAMERA,
            PhoneApp.GALLERY,
            PhoneApp.BROWSER,
            PhoneApp.CRAFTGPT,
            PhoneApp.CALCULATOR,
            PhoneApp.CHEST
    };
    /**
     * Filled once in the constructor with one reusable view per app, so anything a view must
     * remember across rebuilds is kept in the screen's fields rather than in the view.
     */
    private final Map<PhoneApp, PhoneAppView> views = new HashMap<>();
    /**
     * The app on screen; it picks the view, the status bar label, the highlighted dock entry and
     * whether the wide browser layout applies.
     */
    private PhoneApp app;
    private PhoneAppView currentView;
    private PhoneDataStoreV2 dataStore;
    private PhoneScreenState phoneState;
    /**
     * An empty id means no explicit choice, in which case selectedThread falls back to the first
     * stored thread; incoming messages for the selected thread do not raise its unread count.
     */
    private String selectedThreadId = "";
    /**
     * Held only on this screen and not in phoneState, so a new screen instance starts without an
     * active call.
     */
    private PhoneCallSession activeCall;
    private String callStatus = "Bereit fuer JaltaRio Calls.";
    private String toast = "";
    /**
     * Wall-clock deadline in milliseconds after which drawToast stops showing the current toast.
     */
    private long toastUntilMillis;
    /**
     * Input boxes are created by each view's init; rebuild resets them to null first, and the
     * action methods treat a null box as empty text.
     */
    private EditBox primaryInput;
    private EditBox browserInput;
    private EditBox timerHourInput;
    private EditBox timerMinuteInput;
    private EditBox timerSecondInput;
    /**
     * Last chosen timer length in seconds, 300 being five minutes; the clock app uses it when the
     * timer holds no stored duration.
     */
    private int selectedTimerSeconds = 300;
    private String craftGptAnswer = "Frag CraftGPT etwas ueber deine Welt.";
    private String calculatorAnswer = "0";
    private String browserUrl = "";
    private String browserStatus = "URL oder Suche eingeben.";
    /**
     * Text-mode browser lines; async callbacks replace the whole list rather than editing it.
     */
    private List<String> browserResults = List.of("Chromium/MCEF wird genutzt, wenn verfuegbar.", "Sonst bleibt der lesbare Textmodus aktiv.");
    /**
     * Wide mode switches the layout to wider metrics; an embedded Chromium view is only kept while
     * wide mode, the browser app and the Chromium request all hold together.
     */
    private boolean browserWide;
    private boolean browserChromiumRequested;
    private ChromiumBridge.ChromiumView chromiumView;
    /**
     * Photo list and the lines shown for it are loaded separately; photoPage counts pages of four
     * files.
     */
    private List<File> photoFiles = new ArrayList<>();
    private List<String> photoLines = new ArrayList<>();
    private int photoPage;
    private ResourceLocation selectedPhotoTexture;
    private String selectedPhotoName = "";
    /**
     * Pixel size of the loaded photo, used both to fit the preview and as the full texture size in
     * blit; both drop back to 1 when nothing could be loaded.
     */
    private int selectedPhotoWidth = 1;
    private int selectedPhotoHeight = 1;

    /**
     * Opens on the home screen.
     */
    public PhoneShellScreen() {
        this(PhoneApp.HOME);
    }

    /**
     * Views are registered here rather than in init so the map is ready before any call; an app
     * without a registered view is shown as HOME by rebuild.
     */
    public PhoneShellScreen(PhoneApp initialApp) {
        super(Component.translatable("screen.jaltario.title"));
        this.app = initialApp;
        registerViews();
    }

    /**
     * Called by the game when the screen is shown and again after a window resize; ensureState
     * loads the data only once, while rebuild places widgets for the current size.
     */
    @Override
    protected void init() {
        ensureState();
        rebuild();
    }

    @Override
    public Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    /**
     * Loads state lazily, so a view asking before init still gets a usable state instead of null.
     */
    @Override
    public PhoneScreenState state() {
        ensureState();
        return phoneState;
    }

    @Override
    public void open(PhoneApp app) {
        if (currentView != null) {
            currentView.close(this);
        }
        this.app = app;
        rebuild();
    }

    /**
     * Widgets and input references are dropped first because each view recreates them; the
     * Chromium check runs before the new view's init, and navigation is added last so the back
     * button and dock sit above the view's own widgets.
     */
    @Override
    public void rebuild() {
        clearWidgets();
        primaryInput = null;
        browserInput = null;
        timerHourInput = null;
        timerMinuteInput = null;
        timerSecondInput = null;
        // Closes Chromium unless the browser app is shown in wide mode with Chromium requested;
        // for example toggling wide off also clears the request, so the next rebuild lands here.
        if (chromiumView != null && (app != PhoneApp.BROWSER || !browserWide || !browserChromiumRequested)) {
            chromiumView.close();
            chromiumView = null;
        }
        // HOME is always registered, so the fallback is never null.
        currentView = views.getOrDefault(app, views.get(PhoneApp.HOME));
        currentView.init(this);
        addNavigation();
    }

    /**
     * Does nothing until state and store exist; a failed write only shows a toast, and the
     * in-memory state stays as it was.
     */
    @Override
    public void save() {
        if (phoneState == null || dataStore == null) {
            return;
        }
        try {
            dataStore.save(phoneState);
        } catch (IOException ignored) {
            toast("Speichern fehlgeschlagen.");
        }
    }

    @Override
    public void toast(String message) {
        // A null message becomes empty, which drawToast treats as nothing to show; each call
        // replaces the previous toast and restarts a 2600 ms window.
        toast = message == null ? "" : message;
        toastUntilMillis = System.currentTimeMillis() + 2600L;
    }

    @Override
    public int accent() {
        // Before state is loaded this returns the same color that cycleAccent starts its rotation
        // with.
        return phoneState == null ? 0xFF55D6BE : phoneState.settings().accentColor();
    }

    @Override
    public void tick() {
        super.tick();
        ensureState();
        phoneState.timer().update(Clock.systemUTC());
        if (phoneState.timer().consumeAlarmDue()) {
            playTimerAlarm();
            toast("Timer fertig.");
            save();
        }
        if (currentView != null) {
            currentView.tick(this);
        }
        mergeInbox();
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Every mouse move is passed on to Chromium when it exists, and the view decides whether
        // the position concerns it.
        super.mouseMoved(mouseX, mouseY);
        if (chromiumView != null) {
            chromiumView.mouseMoved(mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (chromiumView != null && chromiumView.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (chromiumView != null && chromiumView.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (chromiumView != null && chromiumView.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return chromiumView != null && chromiumView.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (super.keyReleased(keyCode, scanCode, modifiers)) {
            return true;
        }
        return chromiumView != null && chromiumView.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (super.charTyped(codePoint, modifiers)) {
            return true;
        }
        return chromiumView != null && chromiumView.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        if (currentView != null) {
            currentView.close(this);
        }
        closeChromium();
        releasePhotoTexture();
        save();
        super.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        ensureState();
        drawDevice(graphics);
        drawStatusBar(graphics);
        if (currentView != null) {
            currentView.render(this, graphics, mouseX, mouseY, partialTick);
        }
        drawToast(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * One view per PhoneApp constant handled in appColor, thirteen in all including HOME.
     */
    private void registerViews() {
        views.put(PhoneApp.HOME, new HomeView());
        views.put(PhoneApp.CHAT, new ChatView());
        views.put(PhoneApp.CALLS, new CallsView());
        views.put(PhoneApp.NOTES, new NotesView());
        views.put(PhoneApp.TODOS, new TodosView());
        views.put(PhoneApp.CLOCK, new ClockView());
        views.put(PhoneApp.SETTINGS, new SettingsView());
        views.put(PhoneApp.CAMERA, new CameraView());
        views.put(PhoneApp.GALLERY, new GalleryView());
        views.put(PhoneApp.BROWSER, new BrowserView());
        views.put(PhoneApp.CRAFTGPT, new CraftGptView());
        views.put(PhoneApp.CALCULATOR, new CalculatorView());
        views.put(PhoneApp.CHEST, new ChestView());
    }

    /**
     * The store is rooted at a jaltario folder inside the game directory; the state is loaded once
     * per screen instance, using the nil UUID and the name Player when no player exists. A failed
     * load starts from defaults with a toast, then the stored voice filter setting is pushed to
     * the voice state and online players are added as contacts; the inbox is merged on every call.
     */
    private void ensureState() {
        Minecraft minecraft = Minecraft.getInstance();
        if (dataStore == null) {
            dataStore = new PhoneDataStoreV2(minecraft.gameDirectory.toPath().resolve("jaltario"));
        }
        if (phoneState == null) {
            UUID playerId = minecraft.player == null ? Util.NIL_UUID : minecraft.player.getUUID();
            String playerName = minecraft.player == null ? "Player" : minecraft.player.getGameProfile().getName();
            try {
                phoneState = dataStore.load(playerId, playerName);
            } catch (IOException exception) {
                phoneState = PhoneScreenState.defaults(playerId, playerName);
                toast("Phone-Daten frisch gestartet.");
            }
            // Pushed only on the first load here; toggleTelephoneFilter keeps it in step
            // afterwards.
            JaltaRioVoiceState.setTelephoneFilterEnabled(phoneState.settings().telephoneFilterEnabled());
            syncOnlineContacts();
        }
        mergeInbox();
    }

    /**
     * Adds each online player who is neither the local player nor an existing contact, with all
     * three flags false, and saves once at the end only if something was added; without a
     * connection it returns at once.
     */
    private void syncOnlineContacts() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || phoneState == null) {
            return;
        }
        UUID self = minecraft.player == null ? Util.NIL_UUID : minecraft.player.getUUID();
        boolean changed = false;
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
            UUID id = info.getProfile().getId();
            if (id.equals(self)) {
                continue;
            }
            // A linear scan of the contacts for each online player, matching by UUID only, so a
            // renamed player keeps the old contact entry.
            boolean known = phoneState.contacts().stream().anyMatch(contact -> contact.id().equals(id));
            if (!known) {
                phoneState.contacts().add(new PhoneContact(id, info.getProfile().getName(), false, false, false));
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    /**
     * Contacts from the directory snapshot are added when unknown and not the owner; drained
     * messages are deduplicated by id within their thread and raise the unread count unless that
     * thread is selected. A non-blank call status replaces the current one, and a single save runs
     * if anything changed.
     */
    private void mergeInbox() {
        if (phoneState == null) {
            return;
        }
        boolean changed = false;
        for (PhoneContact contact : PhoneClientInbox.directorySnapshot()) {
            boolean known = phoneState.contacts().stream().anyMatch(existing -> existing.id().equals(contact.id()));
            if (!known && !contact.id().equals(phoneState.ownerId())) {
                phoneState.contacts().add(contact);
                changed = true;
            }
        }
        for (PhoneMessage message : PhoneClientInbox.drainMessages()) {
            // A message for an unknown thread creates the thread from its id through
            // inferredThread, and upsertThread then stores it.
            PhoneThread thread = phoneState.thread(message.threadId()).orElseGet(() -> inferredThread(message));
            boolean known = thread.messages().stream().anyMatch(existing -> existing.id().equals(message.id()));
            if (!known) {
                thread.addMessage(message);
                if (!thread.id().equals(selectedThreadId)) {
                    thread.setUnreadCount(thread.unreadCount() + 1);
                }
                phoneState.upsertThread(thread);
                changed = true;
            }
        }
        String inboxCallStatus = PhoneClientInbox.takeCallStatus();
        if (!inboxCallStatus.isBlank()) {
            callStatus = inboxCallStatus;
        }
        if (changed) {
            save();
        }
    }

    /**
     * A dm: id with exactly two participants becomes a direct thread with whichever participant is
     * not the owner, named after the sender; for participants [owner, X] the other side is X. Any
     * other id becomes a group with the parsed participants and a fixed name.
     */
    private PhoneThread inferredThread(PhoneMessage message) {
        List<UUID> participants = PhoneThread.participantIdsFromThreadId(message.threadId());
        if (message.threadId().startsWith("dm:") && participants.size() == 2) {
            UUID other = participants.get(0).equals(phoneState.ownerId()) ? participants.get(1) : participants.get(0);
            return PhoneThread.direct(phoneState.ownerId(), other, message.senderName());
        }
        return PhoneThread.group(message.threadId(), "JaltaRio Gruppe", participants);
    }

    /**
     * Blocked contacts are dropped; the reversed boolean comparison puts favorites first, because
     * false sorts before true and reversing flips that, and names then sort in case-sensitive
     * String order within each group.
     */
    private List<PhoneContact> visibleContacts() {
        if (phoneState == null) {
            return List.of();
        }
        return phoneState.contacts().stream()
                .filter(contact -> !contact.blocked())
                .sorted(Comparator.comparing(PhoneContact::favorite).reversed().thenComparing(PhoneContact::name))
                .toList();
    }

    /**
     * With no selection it falls back to the first thread in stored order; an id no longer in the
     * state yields empty.
     */
    private Optional<PhoneThread> selectedThread() {
        if (phoneState == null) {
            return Optional.empty();
        }
        if (selectedThreadId == null || selectedThreadId.isBlank()) {
            return phoneState.threads().stream().findFirst();
        }
        return phoneState.thread(selectedThreadId);
    }

    /**
     * The thread id comes from both UUIDs, so reopening the same contact finds the same thread;
     * unread is reset, the thread is stored and selected, saved, and the screen rebuilt.
     */
    private void openDirectThread(PhoneContact contact) {
        UUID self = phoneState.ownerId();
        String threadId = PhoneThread.directId(self, contact.id());
        PhoneThread thread = phoneState.thread(threadId).orElseGet(() -> PhoneThread.direct(self, contact.id(), contact.name()));
        thread.setUnreadCount(0);
        phoneState.upsertThread(thread);
        selectedThreadId = threadId;
        save();
        rebuild();
    }

    /**
     * Takes the owner plus at most the first four visible contacts, favorites first by
     * visibleContacts' order, and needs three ids, that is the owner and two contacts; with one
     * contact the list has two ids and only a toast appears.
     */
    private void openGroupThread() {
        List<UUID> ids = new ArrayList<>();
        ids.add(phoneState.ownerId());
        visibleContacts().stream().limit(4).map(PhoneContact::id).forEach(ids::add);
        if (ids.size() < 3) {
            toast("Mindestens zwei Kontakte fuer Gruppe.");
            return;
        }
        String id = PhoneThread.groupId(ids);
        PhoneThread thread = phoneState.thread(id).orElseGet(() -> PhoneThread.group(id, "JaltaRio Gruppe", ids));
        thread.setUnreadCount(0);
        phoneState.upsertThread(thread);
        selectedThreadId = id;
        save();
        rebuild();
    }

    /**
     * Needs a thread and a non-blank stripped body; the message is added locally before it is
     * sent, and when the relay cannot send a system line is added to the thread as well. No
     * rebuild is needed because the chat pane reads the messages every frame.
     */
    private void sendChatMessage() {
        Optional<PhoneThread> thread = selectedThread();
        String body = primaryInput == null ? "" : primaryInput.getValue().strip();
        if (thread.isEmpty() || body.isBlank()) {
            toast("Waehle Chat und schreibe Text.");
            return;
        }
        String messageId = UUID.randomUUID().toString();
        PhoneMessage message = new PhoneMessage(messageId, thread.get().id(), phoneState.ownerId(), phoneState.ownerName(), body, Instant.now(), PhoneMessage.Kind.TEXT);
        thread.get().addMessage(message);
        PhoneClientNetwork.sendMessage(new PhoneMessagePayload(message.threadId(), message.id(), message.senderId(), message.senderName(), message.body(), message.sentAt().toEpochMilli(), message.kind()));
        if (!PhoneClientNetwork.canSend()) {
            thread.get().addMessage(new PhoneMessage(UUID.randomUUID().toString(), thread.get().id(), Util.NIL_UUID, "System", "Nachricht lokal gespeichert. Server-Relay ist noch nicht verbunden.", Instant.now(), PhoneMessage.Kind.SYSTEM));
        }
        // Safe to dereference here because a non-blank body can only come from an existing input
        // box.
        primaryInput.setValue("");
        save();
    }

    /**
     * Refuses without a thread or without voice chat; otherwise it records a RINGING session under
     * a fresh random id with the thread's participants, marks the voice state busy and sends the
     * INVITE.
     */
    private void startCall() {
        Optional<PhoneThread> thread = selectedThread();
        if (thread.isEmpty()) {
            callStatus = "Waehle zuerst einen Chat.";
            toast(callStatus);
            return;
        }
        if (!JaltaRioVoiceState.isVoiceChatAvailable()) {
            callStatus = "Simple Voice Chat fehlt oder ist nicht aktiv.";
            toast(callStatus);
            return;
        }
        String callId = UUID.randomUUID().toString();
        activeCall = new PhoneCallSession(callId, thread.get().id(), phoneState.ownerId(), thread.get().participantIds(), Instant.now(), PhoneCallSession.Status.RINGING);
        JaltaRioVoiceState.setJaltaRioCallActive(true);
        callStatus = "Ruft an: " + thread.get().name();
        PhoneClientNetwork.sendCall(new PhoneCallInvitePayload(callId, thread.get().id(), phoneState.ownerId(), thread.get().participantIds(), PhoneCallInvitePayload.Action.INVITE));
        save();
    }

    /**
     * Sends END with the same call id, thread and participants as the invite so the receiving side
     * can match the two, then clears the local session.
     */
    private void endCall() {
        if (activeCall == null) {
            callStatus = "Kein aktiver Anruf.";
            toast(callStatus);
            return;
        }
        activeCall.setStatus(PhoneCallSession.Status.ENDED);
        JaltaRioVoiceState.setJaltaRioCallActive(false);
        PhoneClientNetwork.sendCall(new PhoneCallInvitePayload(activeCall.id(), activeCall.threadId(), phoneState.ownerId(), activeCall.participantIds(), PhoneCallInvitePayload.Action.END));
        callStatus = "Anruf beendet.";
        activeCall = null;
        save();
    }

    /**
     * New notes go to the front, so the list stays newest first; the title is the text cut by
     * shortName to 28 characters, 25 plus an ellipsis. Notes are drawn from state each frame, so
     * no rebuild is needed.
     */
    private void addNote() {
        String text = primaryInput == null ? "" : primaryInput.getValue().strip();
        if (text.isBlank()) {
            toast("Notiz ist leer.");
            return;
        }
        phoneState.notes().add(0, new PhoneNote(UUID.randomUUID().toString(), shortName(text, 28), text, Instant.now()));
        primaryInput.setValue("");
        save();
    }

    private void addTodo() {
        String text = primaryInput == null ? "" : primaryInput.getValue().strip();
        if (text.isBlank()) {
            toast("Aufgabe ist leer.");
            return;
        }
        phoneState.todos().add(0, new PhoneTodo(UUID.randomUUID().toString(), text, false, Instant.now()));
        primaryInput.setValue("");
        save();
        rebuild();
    }

    /**
     * Replaces the entry with a copy that has the opposite done flag and a fresh timestamp; the
     * index was captured when the buttons were built, and the rebuild refreshes their labels.
     */
    private void toggleTodo(int index) {
        PhoneTodo todo = phoneState.todos().get(index);
        phoneState.todos().set(index, new PhoneTodo(todo.id(), todo.title(), !todo.done(), Instant.now()));
        save();
        rebuild();
    }

    /**
     * Rotates through three accents; any other stored value, for example a color from elsewhere,
     * goes back to the first. The swatch and borders read accent() each frame, so there is no
     * rebuild.
     */
    private void cycleAccent() {
        int current = phoneState.settings().accentColor();
        int next = current == 0xFF55D6BE ? 0xFF4D8DFF : current == 0xFF4D8DFF ? 0xFFFFB84D : 0xFF55D6BE;
        phoneState.settings().setAccentColor(next);
        save();
    }

    /**
     * Flips the setting and pushes it to the voice state at once; rebuild refreshes the button
     * label.
     */
    private void toggleTelephoneFilter() {
        phoneState.settings().setTelephoneFilterEnabled(!phoneState.settings().telephoneFilterEnabled());
        JaltaRioVoiceState.setTelephoneFilterEnabled(phoneState.settings().telephoneFilterEnabled());
        save();
        rebuild();
    }

    private void toggleWorldAlarm() {
        phoneState.settings().setWorldTimerAlarmEnabled(!phoneState.settings().worldTimerAlarmEnabled());
        save();
        rebuild();
    }

    /**
     * Stores the next language's code and rebuilds so every label read from the language is
     * fetched again.
     */
    private void cycleLanguage() {
        PhoneLanguage next = language().next();
        phoneState.settings().setLanguageCode(next.code());
        save();
        rebuild();
    }

    /**
     * Empty, unparsable or all-zero boxes add up to 0 seconds and fail the minimum check; a valid
     * value is remembered as the chosen length and the timer starts from the UTC clock.
     */
    private void startTimerFromInputs() {
        int seconds = parseDurationInputs();
        if (seconds < PhoneTimerState.MIN_DURATION_SECONDS) {
            toast("Timer braucht mindestens 1 Sekunde.");
            return;
        }
        if (seconds > PhoneTimerState.MAX_DURATION_SECONDS) {
            toast("Maximal 23:59:59.");
            return;
        }
        selectedTimerSeconds = seconds;
        phoneState.timer().start(seconds, Clock.systemUTC());
        save();
        rebuild();
    }

    /**
     * Only RUNNING and PAUSED change state; any other status just saves and rebuilds, which also
     * refreshes the Pause or Weiter label.
     */
    private void pauseOrResumeTimer() {
        PhoneTimerState timer = phoneState.timer();
        if (timer.status() == PhoneTimerState.Status.RUNNING) {
            timer.pause(Clock.systemUTC());
        } else if (timer.status() == PhoneTimerState.Status.PAUSED) {
            timer.resume(Clock.systemUTC());
        }
        save();
        rebuild();
    }

    private void stopTimer() {
        phoneState.timer().stop();
        save();
        rebuild();
    }

    /**
     * Adds the delta to what the boxes show rather than to the running timer and clamps to the
     * allowed range; 00:00:30 minus one minute gives -30 and clamps to the minimum. Nothing is
     * started.
     */
    private void stepTimer(int deltaSeconds) {
        selectedTimerSeconds = Math.max(PhoneTimerState.MIN_DURATION_SECONDS, Math.min(PhoneTimerState.MAX_DURATION_SECONDS, parseDurationInputs() + deltaSeconds));
        setDurationInputs(selectedTimerSeconds);
    }

    /**
     * Each box is clamped on its own before combining, so a typed 99 in the minutes box counts as
     * 59; the largest result is 23*3600 + 59*60 + 59 = 86399 seconds.
     */
    private int parseDurationInputs() {
        int hours = parseBounded(timerHourInput, 0, 23);
        int minutes = parseBounded(timerMinuteInput, 0, 59);
        int seconds = parseBounded(timerSecondInput, 0, 59);
        return hours * 3600 + minutes * 60 + seconds;
    }

    /**
     * A missing box or text that is not an integer gives min; a signed value such as -5 parses and
     * is clamped up to min.
     */
    private int parseBounded(EditBox box, int min, int max) {
        if (box == null) {
            return min;
        }
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(box.getValue().strip())));
        } catch (NumberFormatException exception) {
            return min;
        }
    }

    /**
     * Clamps and splits into two-digit fields; 3725 seconds becomes 01, 02 and 05.
     */
    private void setDurationInputs(int seconds) {
        int valid = Math.max(PhoneTimerState.MIN_DURATION_SECONDS, Math.min(PhoneTimerState.MAX_DURATION_SECONDS, seconds));
        if (timerHourInput != null) {
            timerHourInput.setValue("%02d".formatted(valid / 3600));
        }
        if (timerMinuteInput != null) {
            timerMinuteInput.setValue("%02d".formatted((valid % 3600) / 60));
        }
        if (timerSecondInput != null) {
            timerSecondInput.setValue("%02d".formatted(valid % 60));
        }
    }

    /**
     * The UI sound plays only for this client; the world sound is requested from the server
     * through a command, and only when the setting is on.
     */
    private void playTimerAlarm() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.0F));
        if (phoneState.settings().worldTimerAlarmEnabled()) {
            playSharedWatchSound();
        }
    }

    /**
     * The photo folder must exist or be creatable, then the phone is taken off screen so it is not
     * in the picture.
     */
    private void takePhoto() {
        Minecraft minecraft = Minecraft.getInstance();
        File photoRoot = PhotoGalleryService.photoRoot(minecraft.gameDirectory);
        if (!photoRoot.exists() && !photoRoot.mkdirs()) {
            toast("Foto-Ordner konnte nicht erstellt werden.");
            return;
        }
        // Removing the screen before the delayed grab below keeps the phone out of the screenshot.
        minecraft.setScreen(null);
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.literal("JaltaRio Kamera: Foto wird aufgenommen..."), false);
        }
        // Short delay so the phone screen is closed before the screenshot is grabbed.
        CompletableFuture.delayedExecutor(350L, TimeUnit.MILLISECONDS)
                .execute(() -> minecraft.execute(() -> Screenshot.grab(photoRoot, minecraft.getMainRenderTarget(), message -> PhotoCaptureFlow.afterScreenshotSaved(
                        minecraft::execute,
                        () -> {
                            if (minecraft.player != null) {
                                minecraft.player.displayClientMessage(Component.literal("Foto gespeichert: ").append(message), false);
                            }
                        },
                        () -> minecraft.setScreen(new PhoneShellScreen(PhoneApp.GALLERY))
                ))));
    }

    /**
     * Rescans the photo folder; when nothing is found the lines get a two-line hint, and a page
     * whose first index is past the end goes back to 0, so 5 files on page 2 start at index 8 and
     * reset.
     */
    private void refreshPhotos() {
        photoFiles = PhotoGalleryService.listPhotoFiles(Minecraft.getInstance().gameDirectory);
        photoLines = PhotoGalleryService.listPhotos(Minecraft.getInstance().gameDirectory);
        if (photoLines.isEmpty()) {
            photoLines = List.of("Noch keine Fotos.", "Mach ein Foto in der Kamera-App.");
        }
        if (photoPage * 4 >= photoFiles.size()) {
            photoPage = 0;
        }
    }

    /**
     * The previous texture is released first so only one photo texture is registered at a time; on
     * a read failure the preview is cleared and the name shows an error line instead.
     */
    private void loadPhoto(File photo) {
        releasePhotoTexture();
        try (FileInputStream inputStream = new FileInputStream(photo)) {
            NativeImage image = NativeImage.read(inputStream);
            selectedPhotoWidth = image.getWidth();
            selectedPhotoHeight = image.getHeight();
            // The registered name carries a hash of the file name, and the returned location is
            // what the gallery blits and later releases.
            selectedPhotoTexture = Minecraft.getInstance().getTextureManager().register("jaltario_photo_v2_" + photo.getName().hashCode(), new DynamicTexture(image));
            selectedPhotoName = photo.getName();
        } catch (IOException exception) {
            selectedPhotoTexture = null;
            selectedPhotoName = "Bild konnte nicht geladen werden.";
            selectedPhotoWidth = 1;
            selectedPhotoHeight = 1;
        }
    }

    /**
     * Frees the registered texture and forgets it, so repeated calls do nothing.
     */
    private void releasePhotoTexture() {
        if (selectedPhotoTexture != null) {
            Minecraft.getInstance().getTextureManager().release(selectedPhotoTexture);
            selectedPhotoTexture = null;
        }
    }

    /**
     * The raw box text is used as the query and remembered as the current URL; results are cleared
     * at once so old lines vanish while the worker runs. Any exception becomes a one-line result,
     * and the result is applied on the client thread.
     */
    private void searchWeb() {
        String query = browserInput == null ? "" : browserInput.getValue();
        browserUrl = query;
        browserStatus = "Suche laeuft...";
        browserResults = List.of();
        CompletableFuture.supplyAsync(() -> {
            try {
                return WebSearchService.search(query);
            } catch (Exception exception) {
                return List.of("Browser-Fehler: " + exception.getMessage());
            }
        }, BACKGROUND).thenAccept(results -> Minecraft.getInstance().execute(() -> {
            browserStatus = "Suchergebnisse";
            browserResults = results;
        }));
    }

    /**
     * Three paths: an existing Chromium view just loads the normalized URL; if Chromium is
     * requested and available it is attached, starting at this URL, and the method returns when
     * that worked; otherwise the page is fetched as text on the worker pool.
     */
    private void openWebPage() {
        String raw = browserInput == null ? "" : browserInput.getValue();
        browserUrl = normalizeUrl(raw);
        if (browserChromiumRequested && chromiumView != null) {
            chromiumView.loadUrl(browserUrl);
            browserStatus = "Chromium: " + browserUrl;
            return;
        }
        if (browserChromiumRequested && ChromiumBridge.isAvailable()) {
            browserStatus = "Chromium wird vorbereitet...";
            attachChromiumIfPossible();
            if (chromiumView != null) {
                return;
            }
        }
        // Video hosts are only named in the status line; the text fetch still runs for them.
        browserStatus = isVideoUrl(browserUrl) ? "Video braucht MCEF/Chromium. Textmodus bleibt aktiv." : "Webseite wird geladen...";
        browserResults = List.of();
        // Copied into a local so the worker uses this URL even if the field changes before it
        // runs.
        String url = browserUrl;
        CompletableFuture.supplyAsync(() -> {
            try {
                return WebSearchService.openPage(url);
            } catch (Exception exception) {
                return List.of("Webseiten-Fehler: " + exception.getMessage());
            }
        }, BACKGROUND).thenAccept(results -> Minecraft.getInstance().execute(() -> {
            browserStatus = "Textmodus";
            browserResults = results;
        }));
    }

    /**
     * Needs a URL loaded earlier; it is put back into the box because openWebPage reads the box
     * rather than the field.
     */
    private void reloadBrowser() {
        if (browserUrl.isBlank()) {
            browserStatus = "Noch keine Seite geladen.";
            return;
        }
        if (browserInput != null) {
            browserInput.setValue(browserUrl);
        }
        if (browserChromiumRequested && chromiumView != null) {
            chromiumView.reload();
        } else {
            openWebPage();
        }
    }

    /**
     * Uses the stripped box text, not the last loaded URL, and lets the platform's URI handler
     * open it.
     */
    private void openExternalBrowser() {
        String url = browserInput == null ? "" : browserInput.getValue().strip();
        if (url.isBlank()) {
            browserStatus = "Keine URL eingegeben.";
            return;
        }
        Util.getPlatform().openUri(normalizeUrl(url));
        browserStatus = "Im echten Browser geoeffnet.";
    }

    /**
     * Leaving wide mode also drops the Chromium request, so the rebuild closes any embedded view.
     */
    private void toggleBrowserWide() {
        browserWide = !browserWide;
        if (!browserWide) {
            browserChromiumRequested = false;
        }
        rebuild();
    }

    /**
     * Turning the request off closes Chromium at once; turning it on lets the browser view attach
     * it during the rebuild.
     */
    private void toggleChromiumMode() {
        browserChromiumRequested = !browserChromiumRequested;
        if (!browserChromiumRequested) {
            closeChromium();
            browserStatus = "Textmodus aktiv.";
        }
        rebuild();
    }

    /**
     * The web area starts 10 px inside the screen and 72 px below the content top, and runs to 6
     * px above the content bottom with at least 28 px height; with content top 40 and bottom 300
     * it gets y 112 and height 182. Without a URL a fixed start address is used.
     */
    private void attachChromiumIfPossible() {
        if (!browserChromiumRequested) {
            return;
        }
        if (!ChromiumBridge.isAvailable()) {
            browserStatus = "Chromium nicht verfuegbar. Textmodus aktiv.";
            return;
        }
        String startUrl = browserUrl.isBlank() ? "https://www.youtube.com" : browserUrl;
        int webX = screenLeft() + 10;
        int webY = contentTop() + 72;
        int webW = screenWidth() - 20;
        int webH = contentBottom() - webY - 6;
        if (chromiumView == null) {
            // A missing view from create leaves Chromium off and only updates the status line.
            ChromiumBridge.create(this, webX, webY, webW, Math.max(28, webH), startUrl).ifPresentOrElse(view -> {
                chromiumView = view;
                view.setBounds(webX, webY, webW, Math.max(28, webH));
                view.widget().ifPresent(this::addRenderableWidget);
                browserStatus = "Chromium aktiv.";
            }, () -> browserStatus = "Chromium konnte nicht starten. Textmodus aktiv.");
        } else {
            // An existing view only gets new bounds and its widget added again, since rebuild had
            // cleared all widgets.
            chromiumView.setBounds(webX, webY, webW, Math.max(28, webH));
            chromiumView.widget().ifPresent(this::addRenderableWidget);
        }
    }

    /**
     * Closes and forgets the view; without one nothing happens.
     */
    private void closeChromium() {
        if (chromiumView != null) {
            chromiumView.close();
            chromiumView = null;
        }
    }

    /**
     * The local answer is shown at once; without an online key that is the final text. With a key
     * the local answer stays visible while the online call runs on the worker pool, and an empty
     * result falls back to the local answer alone.
     */
    private void askCraftGpt() {
        String question = primaryInput == null ? "" : primaryInput.getValue();
        String localAnswer = CraftGptService.answer(question);
        craftGptAnswer = "CraftGPT:\n" + localAnswer;
        if (!LlmService.hasOpenAiKey()) {
            return;
        }
        craftGptAnswer = localAnswer + "\n\nOnline-KI denkt...";
        CompletableFuture.supplyAsync(() -> LlmService.ask(question, CraftGptService.worldContext()), BACKGROUND)
                .thenAccept(answer -> Minecraft.getInstance().execute(() -> craftGptAnswer = answer
                        .map(value -> "Online-KI:\n" + value + "\n\nJaltaRio:\n" + localAnswer)
                        .orElse("JaltaRio:\n" + localAnswer)));
    }

    /**
     * Runs on the client thread, and a missing input box is treated as an empty expression.
     */
    private void calculate() {
        calculatorAnswer = CalculatorService.calculate(primaryInput == null ? "" : primaryInput.getValue());
    }

    /**
     * Sends a server command, given without a leading slash, then closes the phone; without a
     * player connection nothing happens.
     */
    private void openChest() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.connection != null) {
            minecraft.player.connection.sendCommand("jaltario_chest");
            onClose();
        }
    }

    /**
     * Asks the server to play the shared watch sound; without a connection it stays silent.
     */
    private void playSharedWatchSound() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.connection != null) {
            minecraft.player.connection.sendCommand("jaltario_watch_sound");
        }
    }

    /**
     * The back button appears everywhere but home; the four dock buttons share a row centered in
     * the screen. For a 180 px screen the gap is 8, the button 34 (the formula gives 33, raised to
     * the minimum), so the row is 160 px wide and starts 10 px in.
     */
    private void addNavigation() {
        if (app != PhoneApp.HOME) {
            addRenderableWidget(new PhoneButton(phoneLeft() + layout().screenInsetX() + 2, phoneTop() + 8, 28, 19, "<", button -> open(PhoneApp.HOME), true));
        }
        int dockY = screenBottom() - layout().navHeight() + 7;
        PhoneApp[] dock = new PhoneApp[] {PhoneApp.CHAT, PhoneApp.CLOCK, PhoneApp.CAMERA, PhoneApp.SETTINGS};
        int gap = Math.max(8, screenWidth() / 28);
        int button = Math.max(34, Math.min(40, (screenWidth() - (gap * 3) - 24) / 4));
        int start = screenLeft() + (screenWidth() - (button * dock.length + gap * (dock.length - 1))) / 2;
        for (int i = 0; i < dock.length; i++) {
            addRenderableWidget(new DockButton(start + i * (button + gap), dockY, button, dock[i]));
        }
    }

    /**
     * The box draws its own frame, so the vanilla border is turned off; the label serves as hint
     * and as suggestion text, and height is fixed at 19 px.
     */
    private EditBox addInput(int x, int y, int width, String label, int maxLength) {
        EditBox box = new PhoneInputBox(x, y, width, 19, label);
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setTextColor(TEXT);
        box.setTextColorUneditable(MUTED);
        box.setHint(Component.literal(label));
        box.setSuggestion(label);
        addRenderableWidget(box);
        return box;
    }

    /**
     * Regular content buttons use the non-chrome style.
     */
    private void addButton(String label, int x, int y, int width, int height, Button.OnPress onPress) {
        addRenderableWidget(new PhoneButton(x, y, width, height, label, onPress, false));
    }

    /**
     * Draws an offset translucent shadow, the phone body, a centered 54 px slit and 20 px bar at
     * the top edge, then the screen area with a faint dark inner overlay.
     */
    private void drawDevice(GuiGraphics graphics) {
        int left = phoneLeft();
        int top = phoneTop();
        int phoneWidth = phoneWidth();
        int phoneHeight = phoneHeight();
        graphics.fill(left + 8, top + 8, left + phoneWidth + 8, top + phoneHeight + 8, 0x77000000);
        roundRect(graphics, left, top, left + phoneWidth, top + phoneHeight, 0xFF05070B, 0xFF1E2630);
        graphics.fill(left + phoneWidth / 2 - 27, top + 13, left + phoneWidth / 2 + 27, top + 17, 0xFF26313B);
        graphics.fill(left + phoneWidth / 2 - 10, top + 8, left + phoneWidth / 2 + 10, top + 11, 0xFF101820);
        roundRect(graphics, screenLeft(), screenTop(), screenLeft() + screenWidth(), screenBottom(), SCREEN_BG, 0xFF2B3945);
        graphics.fill(screenLeft() + 2, screenTop() + 2, screenLeft() + screenWidth() - 2, screenBottom() - 2, 0x33000000);
    }

    /**
     * The right-hand label is a fixed string, right-aligned 9 px from the edge in the accent
     * color.
     */
    private void drawStatusBar(GuiGraphics graphics) {
        int x = screenLeft();
        int y = screenTop();
        graphics.fill(x + 2, y + 2, x + screenWidth() - 2, y + layout().statusHeight(), 0xBB05090E);
        graphics.drawString(font, LocalDateTime.now().format(CLOCK_FORMAT), x + 9, y + 8, TEXT, false);
        graphics.drawCenteredString(font, appLabel(app), x + screenWidth() / 2, y + 8, TEXT);
        String right = "100%";
        graphics.drawString(font, right, x + screenWidth() - font.width(right) - 9, y + 8, accent(), false);
    }

    /**
     * Nothing is drawn for an empty or expired toast; the box is the text width plus 18, capped 24
     * px under the screen width.
     */
    private void drawToast(GuiGraphics graphics) {
        if (toast.isBlank() || System.currentTimeMillis() > toastUntilMillis) {
            return;
        }
        int w = Math.min(screenWidth() - 24, font.width(toast) + 18);
        int x = screenLeft() + (screenWidth() - w) / 2;
        int y = screenTop() + layout().statusHeight() + 6;
        roundRect(graphics, x, y, x + w, y + 22, 0xF0182430, accent());
        graphics.drawCenteredString(font, shortName(toast, 28), x + w / 2, y + 7, TEXT);
    }

    /**
     * The subtitle is cut to 34 characters and skipped when blank.
     */
    private void renderHeader(GuiGraphics graphics, String title, String subtitle) {
        int x = screenLeft() + 12;
        int y = contentTop();
        graphics.drawString(font, title, x, y, TEXT, false);
        if (!subtitle.isBlank()) {
            graphics.drawString(font, shortName(subtitle, 34), x, y + 11, MUTED, false);
        }
    }

    /**
     * Each line wraps to the width, wrapped rows are 10 px apart with 3 px extra after each source
     * line, and drawing stops once the next row would start below 6 px above the content bottom;
     * with that limit at 200, a row drawn at 195 ends the loop.
     */
    private void renderLines(GuiGraphics graphics, List<String> lines, int x, int y, int width, int color) {
        int lineY = y;
        for (String line : lines) {
            for (FormattedCharSequence wrapped : font.split(Component.literal(line), width)) {
                graphics.drawString(font, wrapped, x, lineY, color, false);
                lineY += 10;
                if (lineY > contentBottom() - 6) {
                    return;
                }
            }
            lineY += 3;
        }
    }

    /**
     * All cards share the same fill and border color.
     */
    private void renderCard(GuiGraphics graphics, int x, int y, int width, int height) {
        roundRect(graphics, x, y, x + width, y + height, CARD, 0xFF2D3A46);
    }

    /**
     * Two overlapping fills make a plus shape with 2 px corners cut away, four edges trace the
     * border, and single pixels close each diagonal corner; the shape needs at least 4 px in each
     * direction.
     */
    private void roundRect(GuiGraphics graphics, int left, int top, int right, int bottom, int fill, int border) {
        graphics.fill(left + 2, top, right - 2, bottom, fill);
        graphics.fill(left, top + 2, right, bottom - 2, fill);
        graphics.fill(left + 2, top, right - 2, top + 1, border);
        graphics.fill(left + 2, bottom - 1, right - 2, bottom, border);
        graphics.fill(left, top + 2, left + 1, bottom - 2, border);
        graphics.fill(right - 1, top + 2, right, bottom - 2, border);
        graphics.fill(left + 1, top + 1, left + 2, top + 2, border);
        graphics.fill(right - 2, top + 1, right - 1, top + 2, border);
        graphics.fill(left + 1, bottom - 2, left + 2, bottom - 1, border);
        graphics.fill(right - 2, bottom - 2, right - 1, bottom - 1, border);
    }

    /**
     * Layout values come from PhoneLayoutMetrics on every call, so a resize or a wide-mode change
     * takes effect on the next frame and rebuild.
     */
    private int phoneLeft() {
        return (width - phoneWidth()) / 2;
    }

    private int phoneTop() {
        return (height - phoneHeight()) / 2;
    }

    private int phoneWidth() {
        return layout().phoneWidth();
    }

    private int phoneHeight() {
        return layout().phoneHeight();
    }

    private int screenLeft() {
        return phoneLeft() + layout().screenInsetX();
    }

    private int screenTop() {
        return phoneTop() + layout().screenInsetTop();
    }

    private int screenWidth() {
        return layout().screenWidth();
    }

    private int screenBottom() {
        return phoneTop() + phoneHeight() - layout().screenInsetBottom();
    }

    private int screenHeight() {
        return screenBottom() - screenTop();
    }

    /**
     * Content starts 11 px below the status bar.
     */
    private int contentTop() {
        return screenTop() + layout().statusHeight() + 11;
    }

    /**
     * The dock's height is kept free at the bottom of the screen.
     */
    private int contentBottom() {
        return screenBottom() - layout().navHeight();
    }

    /**
     * Wide metrics apply only while the browser is shown, so leaving the browser returns to the
     * phone size even if browserWide is still set.
     */
    private PhoneLayoutMetrics layout() {
        return PhoneLayoutMetrics.forViewport(width, height, browserWide && app == PhoneApp.BROWSER);
    }

    private static String normalizeUrl(String url) {
        String value = url == null ? "" : url.strip();
        if (value.isBlank()) {
            return "https://www.youtube.com";
        }
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            return "https://" + value;
        }
        return value;
    }

    /**
     * Case-insensitive substring match against four video hosts, anywhere in the URL including
     * path and query.
     */
    private static boolean isVideoUrl(String url) {
        String value = url == null ? "" : url.toLowerCase();
        return value.contains("youtube.com") || value.contains("youtu.be") || value.contains("twitch.tv") || value.contains("netflix.com");
    }

    /**
     * Strings longer than max keep max minus 3 characters plus an ellipsis, so with max 10 the
     * 13-letter abcdefghijklm becomes abcdefg...; null becomes empty.
     */
    private static String shortName(String name, int max) {
        if (name == null) {
            return "";
        }
        return name.length() <= max ? name : name.substring(0, Math.max(0, max - 3)) + "...";
    }

    private String appLabel(PhoneApp app) {
        return language().appLabel(app);
    }

    private String appShortLabel(PhoneApp app) {
        return language().shortAppLabel(app);
    }

    /**
     * Falls back to English until the state is loaded.
     */
    private PhoneLanguage language() {
        return PhoneLanguage.fromCode(phoneState == null ? PhoneLanguage.ENGLISH.code() : phoneState.settings().languageCode());
    }

    /**
     * A switch expression over the enum must cover every constant, so a new PhoneApp without a
     * color here fails to compile.
     */
    private static int appColor(PhoneApp app) {
        return switch (app) {
            case HOME -> 0xFF6EB6FF;
            case CHAT -> 0xFF35D99A;
            case CALLS -> 0xFF4CE0D2;
            case NOTES -> 0xFFFFC857;
            case TODOS -> 0xFFFF8D5A;
            case CLOCK -> 0xFF8EB5FF;
            case SETTINGS -> 0xFFB7C0CE;
            case CAMERA -> 0xFF4E8CFF;
            case GALLERY -> 0xFF5BE37C;
            case BROWSER -> 0xFF2DC7C9;
            case CRAFTGPT -> 0xFFFFD24A;
            case CALCULATOR -> 0xFFB58BFF;
            case CHEST -> 0xFFE2A04B;
        };
    }

    private final class HomeView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Icon columns are centered using the nominal size; rows split the free height, kept
            // between 38 px and size plus 18. With 4 columns of 36 px and 8 px gaps the row is 168
            // px wide, 12 apps give 3 rows, and 150 px free height gives a stride of 50 and icons
            // of 36.
            PhoneLayoutMetrics metrics = layout();
            int columns = metrics.homeColumns();
            int size = metrics.homeIconSize();
            int gap = metrics.homeGap();
            int startX = screenLeft() + (screenWidth() - (columns * size + (columns - 1) * gap)) / 2;
            int rows = (int) Math.ceil((double) HOME_APPS.length / columns);
            int startY = contentTop() + (metrics.compact() ? 18 : 44);
            int bottomReserve = metrics.compact() ? 2 : 38;
            int available = Math.max(1, contentBottom() - startY - bottomReserve);
            int rowStride = Math.max(38, Math.min(size + 18, available / rows));
            int actualSize = Math.max(30, Math.min(size, rowStride - 13));
            for (int i = 0; i < HOME_APPS.length; i++) {
                int col = i % columns;
                int row = i / columns;
                // Columns step by the nominal size while icons may be shrunk to actualSize, so
                // smaller icons keep the same column spacing.
                addRenderableWidget(new AppButton(startX + col * (size + gap), startY + row * rowStride, actualSize, HOME_APPS[i]));
            }
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Hallo " + shortName(phoneState.ownerName(), 16), "Real Smartphone UI");
            int y = contentTop() + (layout().compact() ? 2 : 22);
            graphics.drawString(font, "Apps", screenLeft() + 14, y, MUTED, false);
            // A remaining time is shown only while running; any other status reads as ready.
            String timer = phoneState.timer().status() == PhoneTimerState.Status.RUNNING
                    ? PhoneTimerState.formatDuration(phoneState.timer().remainingSeconds(Clock.systemUTC()))
                    : "bereit";
            // Compact layouts leave out the timer card and relay indicator to keep room for the
            // grid.
            if (!layout().compact()) {
                renderCard(graphics, screenLeft() + 18, contentBottom() - 33, screenWidth() - 36, 25);
                graphics.drawString(font, "Timer " + timer, screenLeft() + 28, contentBottom() - 24, TEXT, false);
                String relay = PhoneClientNetwork.canSend() ? "Relay" : "lokal";
                graphics.drawString(font, relay, screenLeft() + screenWidth() - font.width(relay) - 28, contentBottom() - 24, PhoneClientNetwork.canSend() ? POSITIVE : WARNING, false);
            }
        }
    }

    private final class ChatView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Sync adds online players locally and asks the server for its contact directory; the
            // reply arrives later through the inbox.
            addButton("Sync", screenLeft() + 12, contentTop() + 24, 42, 18, button -> {
                syncOnlineContacts();
                PhoneClientNetwork.requestDirectory();
                toast("Kontakte aktualisiert.");
            });
            addButton("Gruppe", screenLeft() + 58, contentTop() + 24, 54, 18, button -> openGroupThread());
            addButton("Call", screenLeft() + 116, contentTop() + 24, 42, 18, button -> startCall());

            int y = contentTop() + 50;
            List<PhoneContact> contacts = visibleContacts();
            // Shows at most five contacts, favorites first, as buttons down the left column.
            for (int i = 0; i < Math.min(5, contacts.size()); i++) {
                PhoneContact contact = contacts.get(i);
                // Each lambda captures its own contact from this iteration.
                addButton(shortName(contact.name(), 10), screenLeft() + 12, y + i * 23, 58, 19, button -> openDirectThread(contact));
            }
            // The message box and send button sit at the bottom next to the contact column.
            primaryInput = addInput(screenLeft() + 76, contentBottom() - 22, 74, "Nachricht", 180);
            addButton(">", screenLeft() + 154, contentBottom() - 23, 24, 20, button -> sendChatMessage());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Nachrichten", "Online-Kontakte, Gruppen und Calls");
            int paneX = screenLeft() + 75;
            int paneY = contentTop() + 50;
            renderCard(graphics, paneX, paneY, screenWidth() - 87, contentBottom() - paneY - 28);
            Optional<PhoneThread> thread = selectedThread();
            if (thread.isEmpty()) {
                renderLines(graphics, List.of("Waehle links einen Kontakt.", "Chats bleiben lokal und werden live geroutet."), paneX + 7, paneY + 9, screenWidth() - 101, MUTED);
                return;
            }
            graphics.drawString(font, shortName(thread.get().name(), 16), paneX + 7, paneY + 7, TEXT, false);
            List<PhoneMessage> messages = thread.get().messages();
            // Shows at most the last seven; with 10 messages start is 3 and messages 3 to 9
            // appear, 20 px apart, with the owner's own lines in the positive color.
            int start = Math.max(0, messages.size() - 7);
            int lineY = paneY + 22;
            for (int i = start; i < messages.size(); i++) {
                PhoneMessage message = messages.get(i);
                int color = message.senderId().equals(phoneState.ownerId()) ? POSITIVE : TEXT;
                renderLines(graphics, List.of(shortName(message.senderName(), 8) + ": " + message.body()), paneX + 7, lineY, screenWidth() - 101, color);
                lineY += 20;
            }
        }
    }

    private final class CallsView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Up to five contacts; picking one selects its direct thread, which the call buttons
            // then use.
            int y = contentTop() + 42;
            List<PhoneContact> contacts = visibleContacts();
            for (int i = 0; i < Math.min(5, contacts.size()); i++) {
                PhoneContact contact = contacts.get(i);
                addButton(shortName(contact.name(), 14), screenLeft() + 18, y + i * 24, 82, 19, button -> openDirectThread(contact));
            }
            addButton("Anrufen", screenLeft() + 112, contentTop() + 51, 70, 20, button -> startCall());
            addButton("Auflegen", screenLeft() + 112, contentTop() + 77, 70, 20, button -> endCall());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The subtitle reflects voice chat availability on every frame, and the status text
            // turns positive while a call session exists.
            renderHeader(graphics, "Anrufe", JaltaRioVoiceState.isVoiceChatAvailable() ? "Simple Voice Chat bereit" : "Simple Voice Chat fehlt");
            renderCard(graphics, screenLeft() + 106, contentTop() + 108, screenWidth() - 118, 56);
            renderLines(graphics, List.of(callStatus, activeCall == null ? "Kein aktiver Call." : "Aktiv: " + activeCall.status().name()), screenLeft() + 114, contentTop() + 117, screenWidth() - 134, activeCall == null ? MUTED : POSITIVE);
        }
    }

    private final class NotesView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Input and add button; the note list is drawn in render and has no widgets.
            primaryInput = addInput(screenLeft() + 16, contentTop() + 32, screenWidth() - 78, "Neue Notiz", 160);
            addButton("+", screenLeft() + screenWidth() - 54, contentTop() + 31, 38, 20, button -> addNote());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Notizen", "Koordinaten, Ideen, schnelle Texte");
            // Up to six notes, newest first since addNote inserts at the front, 33 px apart.
            int y = contentTop() + 64;
            if (phoneState.notes().isEmpty()) {
                renderLines(graphics, List.of("Noch keine Notizen.", "Schreib oben etwas rein."), screenLeft() + 18, y, screenWidth() - 36, MUTED);
                return;
            }
            for (PhoneNote note : phoneState.notes().stream().limit(6).toList()) {
                renderCard(graphics, screenLeft() + 16, y, screenWidth() - 32, 28);
                graphics.drawString(font, shortName(note.title(), 24), screenLeft() + 24, y + 6, TEXT, false);
                graphics.drawString(font, shortName(note.body(), 30), screenLeft() + 24, y + 17, MUTED, false);
                y += 33;
            }
        }
    }

    private final class TodosView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            primaryInput = addInput(screenLeft() + 16, contentTop() + 32, screenWidth() - 78, "Neue Aufgabe", 120);
            addButton("+", screenLeft() + screenWidth() - 54, contentTop() + 31, 38, 20, button -> addTodo());
            int y = contentTop() + 66;
            for (int i = 0; i < Math.min(7, phoneState.todos().size()); i++) {
                // A copy of the loop index, because the lambda needs an effectively final value.
                int index = i;
                addButton(phoneState.todos().get(i).done() ? "OK" : "--", screenLeft() + screenWidth() - 44, y + i * 28, 24, 20, button -> toggleTodo(index));
            }
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Aufgaben", "Kurz, schnell, ingame praktisch");
            int y = contentTop() + 64;
            if (phoneState.todos().isEmpty()) {
                renderLines(graphics, List.of("Keine Aufgaben offen.", "Fuege oben deine erste Aufgabe hinzu."), screenLeft() + 18, y, screenWidth() - 36, MUTED);
                return;
            }
            for (PhoneTodo todo : phoneState.todos().stream().limit(7).toList()) {
                renderCard(graphics, screenLeft() + 16, y, screenWidth() - 32, 23);
                graphics.drawString(font, shortName(todo.title(), 28), screenLeft() + 24, y + 8, todo.done() ? MUTED : TEXT, false);
                y += 28;
            }
        }
    }

    private final class ClockView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Prefers the duration stored with the timer and otherwise the last chosen length, so
            // the boxes show what would run next.
            int seconds = phoneState.timer().durationSeconds() > 0 ? phoneState.timer().durationSeconds() : selectedTimerSeconds;
            selectedTimerSeconds = seconds;
            int x = screenLeft() + 24;
            int y = contentTop() + 58;
            timerHourInput = addInput(x, y, 36, "HH", 2);
            timerMinuteInput = addInput(x + 52, y, 36, "MM", 2);
            timerSecondInput = addInput(x + 104, y, 36, "SS", 2);
            setDurationInputs(seconds);
            // Plus and minus above and below each box step by one hour, minute or second through
            // stepTimer.
            addButton("+", x, y - 22, 36, 18, button -> stepTimer(3600));
            addButton("+", x + 52, y - 22, 36, 18, button -> stepTimer(60));
            addButton("+", x + 104, y - 22, 36, 18, button -> stepTimer(1));
            addButton("-", x, y + 24, 36, 18, button -> stepTimer(-3600));
            addButton("-", x + 52, y + 24, 36, 18, button -> stepTimer(-60));
            addButton("-", x + 104, y + 24, 36, 18, button -> stepTimer(-1));
            addButton("Start", screenLeft() + 20, contentTop() + 132, 56, 21, button -> startTimerFromInputs());
            // The label depends on the status when the view was built, which is why every timer
            // action rebuilds.
            addButton(phoneState.timer().status() == PhoneTimerState.Status.PAUSED ? "Weiter" : "Pause", screenLeft() + 82, contentTop() + 132, 56, 21, button -> pauseOrResumeTimer());
            addButton("Stop", screenLeft() + 144, contentTop() + 132, 48, 21, button -> stopTimer());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Running and paused timers show time left; otherwise the full duration is shown, and
            // FINISHED is drawn in the warning color.
            PhoneTimerState timer = phoneState.timer();
            renderHeader(graphics, "Uhr & Timer", "Exakt mit Stunden, Minuten, Sekunden");
            graphics.drawCenteredString(font, LocalDateTime.now().format(CLOCK_FORMAT), screenLeft() + screenWidth() / 2, contentTop() + 26, accent());
            graphics.drawString(font, "HH", screenLeft() + 35, contentTop() + 101, MUTED, false);
            graphics.drawString(font, "MM", screenLeft() + 87, contentTop() + 101, MUTED, false);
            graphics.drawString(font, "SS", screenLeft() + 139, contentTop() + 101, MUTED, false);
            renderCard(graphics, screenLeft() + 18, contentTop() + 165, screenWidth() - 36, 36);
            String remaining = timer.status() == PhoneTimerState.Status.RUNNING || timer.status() == PhoneTimerState.Status.PAUSED
                    ? PhoneTimerState.formatDuration(timer.remainingSeconds(Clock.systemUTC()))
                    : PhoneTimerState.formatDuration(timer.durationSeconds());
            graphics.drawString(font, timer.status().name(), screenLeft() + 28, contentTop() + 174, timer.status() == PhoneTimerState.Status.FINISHED ? WARNING : TEXT, false);
            graphics.drawString(font, remaining, screenLeft() + screenWidth() - font.width(remaining) - 28, contentTop() + 174, accent(), false);
            String sound = phoneState.settings().worldTimerAlarmEnabled() ? "Alarm: lokal + Welt" : "Alarm: lokal";
            graphics.drawString(font, sound, screenLeft() + 28, contentTop() + 187, MUTED, false);
        }
    }

    private final class SettingsView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Button labels show the current values, so toggles rebuild; the accent swatch reads
            // accent() every frame.
            addButton("Accent", screenLeft() + 20, contentTop() + 48, 76, 22, button -> cycleAccent());
            addButton(phoneState.settings().telephoneFilterEnabled() ? "Filter an" : "Filter aus", screenLeft() + 20, contentTop() + 79, 76, 22, button -> toggleTelephoneFilter());
            addButton(phoneState.settings().worldTimerAlarmEnabled() ? "Welt an" : "Welt aus", screenLeft() + 20, contentTop() + 110, 76, 22, button -> toggleWorldAlarm());
            addButton(language().text("language.button"), screenLeft() + 20, contentTop() + 141, 76, 22, button -> cycleLanguage());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, language().text("settings.title"), language().text("settings.subtitle"));
            graphics.fill(screenLeft() + 112, contentTop() + 51, screenLeft() + 180, contentTop() + 66, accent());
            // The summary lines wrap into a 78 px column to the right of the buttons.
            renderLines(graphics, List.of(
                    "Real Smartphone UI",
                    "Language: " + language().label(),
                    "Telefonfilter: " + (phoneState.settings().telephoneFilterEnabled() ? "an" : "aus"),
                    "Timer-Weltsound: " + (phoneState.settings().worldTimerAlarmEnabled() ? "an" : "aus")
            ), screenLeft() + 112, contentTop() + 80, 78, TEXT);
        }
    }

    private final class CameraView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // The shutter closes the phone and takes a screenshot; the second button opens the
            // gallery directly.
            addButton("Ausloeser", screenLeft() + 47, contentBottom() - 45, 96, 22, button -> takePhoto());
            addButton("Galerie", screenLeft() + 59, contentBottom() - 19, 72, 18, button -> open(PhoneApp.GALLERY));
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Kamera", "Foto wird im alten Fotoordner gespeichert");
            int x = screenLeft() + 20;
            int y = contentTop() + 38;
            renderCard(graphics, x, y, screenWidth() - 40, contentBottom() - y - 55);
            graphics.fill(x + 8, y + 8, screenLeft() + screenWidth() - 28, contentBottom() - 65, 0xFF23313B);
            graphics.fill(screenLeft() + screenWidth() / 2 - 1, y + 22, screenLeft() + screenWidth() / 2 + 1, contentBottom() - 83, 0x55FFFFFF);
            graphics.fill(x + 25, y + 60, screenLeft() + screenWidth() - 45, y + 62, 0x55FFFFFF);
            graphics.drawCenteredString(font, "Sucher", screenLeft() + screenWidth() / 2, y + 14, TEXT);
        }
    }

    private final class GalleryView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // Rescans on every build so new photos appear; up to four file buttons are shown for
            // the current page.
            refreshPhotos();
            int y = contentTop() + 35;
            int start = photoPage * 4;
            for (int i = 0; i < Math.min(4, photoFiles.size() - start); i++) {
                File photo = photoFiles.get(start + i);
                addButton(shortName(photo.getName(), 18), screenLeft() + 16, y + i * 24, 118, 19, button -> loadPhoto(photo));
            }
            // Previous stops at page 0; next only advances while the next page has at least one
            // file, so with 9 files page 1 moves to page 2, which shows one file.
            addButton("<", screenLeft() + 18, contentBottom() - 24, 28, 19, button -> {
                photoPage = Math.max(0, photoPage - 1);
                rebuild();
            });
            // Frees the current preview and rescans the folder.
            addButton("Neu", screenLeft() + 51, contentBottom() - 24, 48, 19, button -> {
                releasePhotoTexture();
                refreshPhotos();
                rebuild();
            });
            addButton(">", screenLeft() + 104, contentBottom() - 24, 28, 19, button -> {
                if ((photoPage + 1) * 4 < photoFiles.size()) {
                    photoPage++;
                }
                rebuild();
            });
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Galerie", "Liest jaltario/photos weiter");
            int previewX = screenLeft() + 16;
            int previewY = contentTop() + 142;
            if (selectedPhotoTexture != null) {
                int previewWidth = screenWidth() - 32;
                int previewHeight = Math.max(55, contentBottom() - previewY - 30);
                renderCard(graphics, previewX, previewY, previewWidth, previewHeight);
                PhotoPreviewLayout.Fit fit = PhotoPreviewLayout.fit(selectedPhotoWidth, selectedPhotoHeight, previewWidth - 8, previewHeight - 8);
                graphics.blit(selectedPhotoTexture, previewX + 4 + fit.x(), previewY + 4 + fit.y(), fit.width(), fit.height(), 0.0F, 0.0F, selectedPhotoWidth, selectedPhotoHeight, selectedPhotoWidth, selectedPhotoHeight);
                graphics.drawString(font, shortName(selectedPhotoName, 26), previewX, previewY - 10, MUTED, false);
            } else {
                // Without a loaded photo the listing or hint lines are shown instead.
                renderLines(graphics, photoLines, previewX, previewY, screenWidth() - 32, MUTED);
            }
        }

        @Override
        public void close(PhoneAppContext context) {
            releasePhotoTexture();
        }
    }

    private final class BrowserView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // The box is refilled with the last loaded URL; six buttons share the row, each at
            // least 31 px wide. On a 400 px screen each is (400 - 24 - 25) / 6 = 58 px.
            int x = screenLeft() + 12;
            int y = contentTop() + 28;
            browserInput = addInput(x, y, screenWidth() - 24, "URL / search", 180);
            browserInput.setValue(browserUrl);
            int buttonY = y + 25;
            int gap = 5;
            int buttonW = Math.max(31, (screenWidth() - 24 - gap * 5) / 6);
            addButton("Go", x, buttonY, buttonW, 19, button -> openWebPage());
            addButton("Find", x + (buttonW + gap), buttonY, buttonW, 19, button -> searchWeb());
            addButton("Neu", x + (buttonW + gap) * 2, buttonY, buttonW, 19, button -> reloadBrowser());
            addButton(browserWide ? "Phone" : "Wide", x + (buttonW + gap) * 3, buttonY, buttonW, 19, button -> toggleBrowserWide());
            addButton(browserChromiumRequested ? "Text" : "Web", x + (buttonW + gap) * 4, buttonY, buttonW, 19, button -> toggleChromiumMode());
            addButton("Ext", x + (buttonW + gap) * 5, buttonY, buttonW, 19, button -> openExternalBrowser());
            // Chromium is attached only when it was requested; otherwise the text mode remains.
            if (browserChromiumRequested) {
                attachChromiumIfPossible();
            }
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, language().text("browser.title"), language().text("browser.subtitle"));
            int webY = contentTop() + 86;
            renderCard(graphics, screenLeft() + 10, webY, screenWidth() - 20, contentBottom() - webY - 6);
            if (chromiumView != null) {
                chromiumView.render(graphics);
                return;
            }
            renderLines(graphics, List.of(browserStatus), screenLeft() + 18, webY + 10, screenWidth() - 36, accent());
            renderLines(graphics, browserResults, screenLeft() + 18, webY + 26, screenWidth() - 36, TEXT);
        }

        @Override
        public void close(PhoneAppContext context) {
            closeChromium();
        }
    }

    private final class CraftGptView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // The placeholder text comes from the selected language.
            primaryInput = addInput(screenLeft() + 16, contentTop() + 34, screenWidth() - 91, language().text("craftgpt.placeholder"), 180);
            addButton("Ask", screenLeft() + screenWidth() - 68, contentTop() + 33, 52, 22, button -> askCraftGpt());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "CraftGPT", LlmService.hasOpenAiKey() ? "Local answer + configured online AI" : "Works without Ollama");
            int y = contentTop() + 72;
            renderCard(graphics, screenLeft() + 16, y, screenWidth() - 32, contentBottom() - y - 8);
            renderLines(graphics, List.of(craftGptAnswer), screenLeft() + 25, y + 10, screenWidth() - 50, TEXT);
        }
    }

    private final class CalculatorView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // The expression is evaluated only when = is pressed; the result is drawn in the
            // accent color.
            primaryInput = addInput(screenLeft() + 16, contentTop() + 38, screenWidth() - 76, "Rechnung", 90);
            addButton("=", screenLeft() + screenWidth() - 52, contentTop() + 37, 36, 20, button -> calculate());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Rechner", "Klammern, Punktrechnung, schnelle Checks");
            renderCard(graphics, screenLeft() + 16, contentTop() + 78, screenWidth() - 32, 56);
            graphics.drawString(font, "Ergebnis", screenLeft() + 26, contentTop() + 88, MUTED, false);
            renderLines(graphics, List.of(calculatorAnswer), screenLeft() + 26, contentTop() + 105, screenWidth() - 52, accent());
        }
    }

    private final class ChestView implements PhoneAppView {
        @Override
        public void init(PhoneAppContext context) {
            // The command opens the chest on the server side and closes the phone.
            addButton("Kiste oeffnen", screenLeft() + 48, contentTop() + 86, 104, 23, button -> openChest());
        }

        @Override
        public void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderHeader(graphics, "Virtuelle Kiste", "Kompatibler Server-Befehl");
            renderCard(graphics, screenLeft() + 26, contentTop() + 123, screenWidth() - 52, 58);
            renderLines(graphics, List.of("27 Slots", "pro Spieler serverseitig", "alter Befehl bleibt erhalten"), screenLeft() + 38, contentTop() + 133, screenWidth() - 76, TEXT);
        }
    }

    /**
     * Home tile: a square icon with its label below, hence the extra 12 px of height.
     */
    private final class AppButton extends Button {
        private final PhoneApp target;

        private AppButton(int x, int y, int size, PhoneApp target) {
            // Clicking the tile opens its app through open(), which closes the current view first.
            super(x, y, size, size + 12, Component.literal(appLabel(target)), button -> open(target), DEFAULT_NARRATION);
            this.target = target;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int fill = isHoveredOrFocused() ? CARD_HOVER : CARD;
            // The app color fills the square and the hover-dependent card color draws its outline.
            roundRect(graphics, getX(), getY(), getX() + width, getY() + width, appColor(target), fill);
            drawAppGlyph(graphics, getX() + width / 2, getY() + width / 2, target, 0xFF061015);
            // The label allows width/5 characters but at least 5, so a 36 px tile shows up to 7.
            graphics.drawCenteredString(font, shortName(appShortLabel(target), Math.max(5, width / 5)), getX() + width / 2, getY() + width + 4, TEXT);
        }
    }

    /**
     * Square dock button; the open app gets a darker fill and its glyph and border in the accent
     * color.
     */
    private final class DockButton extends Button {
        private final PhoneApp target;

        private DockButton(int x, int y, int size, PhoneApp target) {
            super(x, y, size, size, Component.literal(appLabel(target)), button -> open(target), DEFAULT_NARRATION);
            this.target = target;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int border = target == app ? accent() : 0xFF334451;
            roundRect(graphics, getX(), getY(), getX() + width, getY() + height, target == app ? 0xFF20313B : 0xDD111820, border);
            drawAppGlyph(graphics, getX() + width / 2, getY() + height / 2, target, target == app ? accent() : TEXT);
        }
    }

    /**
     * The chrome flag gives the back button a darker translucent fill when not hovered; hovered
     * buttons of both kinds get the accent border.
     */
    private final class PhoneButton extends Button {
        private final boolean chrome;

        private PhoneButton(int x, int y, int width, int height, String label, Button.OnPress onPress, boolean chrome) {
            super(x, y, width, height, Component.literal(label), onPress, DEFAULT_NARRATION);
            this.chrome = chrome;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int fill = isHoveredOrFocused() ? CARD_HOVER : chrome ? 0xDD111820 : CARD;
            int border = isHoveredOrFocused() ? accent() : 0xFF334451;
            roundRect(graphics, getX(), getY(), getX() + width, getY() + height, fill, border);
            // The label is vertically centered assuming 8 px of text height.
            graphics.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, TEXT);
        }
    }

    private final class PhoneInputBox extends EditBox {
        private PhoneInputBox(int x, int y, int width, int height, String label) {
            // Uses the outer screen's font, which is set once the screen is initialized.
            super(PhoneShellScreen.this.font, x, y, width, height, Component.literal(label));
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int border = isFocused() ? accent() : 0xFF445663;
            // Draws its own frame 2 px outside the box, accent-colored while focused, then lets
            // EditBox draw the text over it.
            roundRect(graphics, getX() - 2, getY() - 2, getX() + width + 2, getY() + height + 2, 0xFF0E151C, border);
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void drawAppGlyph(GuiGraphics graphics, int centerX, int centerY, PhoneApp app, int color) {
        // Glyphs are built from fills on a roughly 14 px square centered on the given point; the
        // translucent black fills cut detail lines into the colored shapes. A switch statement
        // rather than an expression, so an app without a case draws no glyph.
        int x = centerX - 7;
        int y = centerY - 7;
        switch (app) {
            case HOME -> {
                graphics.fill(x + 2, y + 7, x + 13, y + 13, color); // Haus
                graphics.fill(x + 4, y + 4, x + 11, y + 7, color); // Giebel
            }
            case CHAT -> {
                graphics.fill(x + 1, y + 3, x + 13, y + 11, color); // Bubble
                graphics.fill(x + 4, y + 11, x + 7, y + 14, color); // Schwanz
                graphics.fill(x + 3, y + 5, x + 11, y + 6, 0x66000000);
                graphics.fill(x + 3, y + 8, x + 9, y + 9, 0x66000000);
            }
            case CALLS -> {
                graphics.fill(x + 3, y + 2, x + 6, y + 5, color); // Hoerer oben
                graphics.fill(x + 5, y + 5, x + 8, y + 9, color); // Hoerer Mitte
                graphics.fill(x + 8, y + 9, x + 12, y + 12, color); // Hoerer unten
                graphics.fill(x + 10, y + 11, x + 13, y + 14, color);
            }
            case NOTES -> {
                graphics.fill(x + 3, y + 1, x + 12, y + 14, color); // Blatt
                graphics.fill(x + 5, y + 4, x + 10, y + 5, 0x66000000);
                graphics.fill(x + 5, y + 7, x + 10, y + 8, 0x66000000);
                graphics.fill(x + 5, y + 10, x + 9, y + 11, 0x66000000);
            }
            case TODOS -> {
                graphics.fill(x + 2, y + 2, x + 13, y + 13, color); // Karte
                graphics.fill(x + 4, y + 5, x + 6, y + 7, 0x66000000); // Haeckchen oben
                graphics.fill(x + 7, y + 5, x + 11, y + 6, 0x66000000);
                graphics.fill(x + 4, y + 9, x + 6, y + 11, 0x66000000); // Haeckchen unten
                graphics.fill(x + 7, y + 9, x + 11, y + 10, 0x66000000);
            }
            case CLOCK -> {
                graphics.fill(x + 4, y + 1, x + 11, y + 2, color); // obere Kante
                graphics.fill(x + 2, y + 4, x + 3, y + 11, color); // linke Kante
                graphics.fill(x + 12, y + 4, x + 13, y + 11, color); // rechte Kante
                graphics.fill(x + 4, y + 13, x + 11, y + 14, color); // untere Kante
                graphics.fill(x + 7, y + 5, x + 8, y + 9, color); // Zeiger
                graphics.fill(x + 8, y + 8, x + 11, y + 9, color);
            }
            case SETTINGS -> {
                graphics.fill(x + 6, y + 1, x + 9, y + 14, color); // Zahnrad senkrecht
                graphics.fill(x + 1, y + 6, x + 14, y + 9, color); // Zahnrad waagrecht
                graphics.fill(x + 4, y + 4, x + 11, y + 11, color);
                graphics.fill(x + 6, y + 6, x + 9, y + 9, 0x66000000);
            }
            case CAMERA -> {
                graphics.fill(x + 2, y + 5, x + 13, y + 13, color); // Gehaeuse
                graphics.fill(x + 4, y + 3, x + 8, y + 5, color); // Buckel oben
                graphics.fill(x + 6, y + 7, x + 10, y + 11, 0x66000000); // Linse
                graphics.fill(x + 7, y + 8, x + 9, y + 10, color);
            }
            case GALLERY -> {
                graphics.fill(x + 2, y + 3, x + 12, y + 12, color); // Rahmen
                graphics.fill(x + 4, y + 5, x + 6, y + 7, 0x66000000); // Sonne
                graphics.fill(x + 4, y + 10, x + 12, y + 12, 0x66000000); // Huegel vorn
                graphics.fill(x + 7, y + 8, x + 10, y + 12, 0x66000000); // Berg
            }
            case BROWSER -> {
                graphics.fill(x + 2, y + 3, x + 13, y + 12, color); // Fenster
                graphics.fill(x + 3, y + 5, x + 12, y + 6, 0x66000000); // Adressleiste
                graphics.fill(x + 5, y + 8, x + 10, y + 9, 0x66000000);
            }
            case CRAFTGPT -> {
                graphics.fill(x + 4, y + 2, x + 11, y + 13, color); // Stern senkrecht
                graphics.fill(x + 2, y + 5, x + 13, y + 10, color); // Stern waagrecht
                graphics.fill(x + 5, y + 6, x + 7, y + 8, 0x66000000);
                graphics.fill(x + 9, y + 6, x + 11, y + 8, 0x66000000);
            }
            case CALCULATOR -> {
                graphics.fill(x + 3, y + 1, x + 12, y + 14, color); // Geraet
                graphics.fill(x + 5, y + 3, x + 10, y + 5, 0x66000000); // Display
                graphics.fill(x + 5, y + 7, x + 6, y + 8, 0x66000000);
                graphics.fill(x + 8, y + 7, x + 9, y + 8, 0x66000000);
                graphics.fill(x + 5, y + 10, x + 10, y + 11, 0x66000000);
            }
            case CHEST -> {
                graphics.fill(x + 2, y + 5, x + 13, y + 13, color); // Kiste
                graphics.fill(x + 3, y + 3, x + 12, y + 5, color); // Deckel
                graphics.fill(x + 7, y + 7, x + 9, y + 10, 0x66000000); // Schloss
            }
        }
    }

    /**
     * Names pool threads with a running number and marks them as daemons so they never keep the
     * game process alive.
     */
    private static final class NamedThreadFactory implements ThreadFactory {
        private int index;

        @Override
        public Thread newThread(Runnable runnable) {
            // Pre-increment makes the first thread number 1.
            Thread thread = new Thread(runnable, "JaltaRio-V2-Worker-" + (++index));
            thread.setDaemon(true);
            return thread;
        }
    }
}

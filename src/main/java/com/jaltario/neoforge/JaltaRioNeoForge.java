/*
 * Wires the mod into NeoForge by registering its two items, placing them in a creative tab, adding
 * two player-only commands and registering the phone network payloads. Payloads sent to the server
 * are handed to PhoneServerRelay, which answers through PacketDistributor.sendToPlayer. Payloads
 * sent to the client go to PhoneClientInbox. On the physical client, the constructor also gives
 * PhoneClientNetwork the callbacks it uses to reach the server, so client code does not call
 * PacketDistributor directly.
 */
package com.jaltario.neoforge;

import com.jaltario.JaltaRio;
import com.jaltario.JaltaRioCommands;
import com.jaltario.JaltaRioItem;
import com.jaltario.client.PhoneClientInbox;
import com.jaltario.client.PhoneClientNetwork;
import com.jaltario.network.PhoneCallInvitePayload;
import com.jaltario.network.PhoneCallStatePayload;
import com.jaltario.network.PhoneDirectoryPayload;
import com.jaltario.network.PhoneMessagePayload;
import com.jaltario.network.PhoneServerRelay;
import com.jaltario.network.PhoneThreadPayload;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(JaltaRio.MOD_ID)
public class JaltaRioNeoForge {
    /**
     * Entries are bound only once this register is attached to the mod bus in the constructor, so
     * the suppliers below must not be read before item registration has run.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, JaltaRio.MOD_ID);

    public static final Supplier<Item> PHONE_CORE = ITEMS.register("phone_core", () -> new Item(new Item.Properties()));
    public static final Supplier<Item> JALTARIO = ITEMS.register("jaltario", () -> new JaltaRioItem(new Item.Properties()));

    public JaltaRioNeoForge(IEventBus modBus) {
        // This must run in the constructor, while the mod bus still accepts registrations, or
        // neither item exists.
        ITEMS.register(modBus);
        modBus.addListener(this::addCreativeTabItems);
        modBus.addListener(this::registerPayloads);
        // Commands go on the game bus, not the mod bus, because that is where
        // RegisterCommandsEvent is posted.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);

        // Client-only wiring: the first two callbacks forward any payload they are given to the
        // server unchanged. The third asks for the contact directory by sending an empty
        // PhoneDirectoryPayload, whose contents the server ignores.
        if (FMLEnvironment.dist.isClient()) {
            PhoneClientNetwork.configure(
                    payload -> PacketDistributor.sendToServer(payload),
                    payload -> PacketDistributor.sendToServer(payload),
                    () -> PacketDistributor.sendToServer(new PhoneDirectoryPayload(List.of()))
            );
        }
    }

    private void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Both items go into the Tools and Utilities tab only, in this order, and every other tab
        // event is ignored.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(PHONE_CORE.get());
            event.accept(JALTARIO.get());
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        // getPlayerOrException throws when the command source is not a player, such as the server
        // console, so both commands fail there. The int each JaltaRioCommands call returns becomes
        // the command result.
        event.getDispatcher().register(Commands.literal("jaltario_chest")
                .executes(context -> JaltaRioCommands.openVirtualChest(context.getSource().getPlayerOrException())));
        event.getDispatcher().register(Commands.literal("jaltario_watch_sound")
                .executes(context -> JaltaRioCommands.playWatchSound(context.getSource().getPlayerOrException())));
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The protocol version is "1", and optional() lets a side that lacks these payloads still
        // connect.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playBidirectional(
                PhoneDirectoryPayload.TYPE,
                PhoneDirectoryPayload.STREAM_CODEC,
                (payload, context) -> {
                    // A bidirectional handler sees both directions, so the flow decides the role.
                    // Serverbound means a client asked for the directory, and the cast to
                    // ServerPlayer holds on the server side. Otherwise the server's reply has
                    // arrived.
                    if (context.flow() == PacketFlow.SERVERBOUND) {
                        PhoneServerRelay.sendDirectory((ServerPlayer) context.player(), (player, outPayload) -> PacketDistributor.sendToPlayer(player, outPayload));
                    } else {
                        PhoneClientInbox.receiveDirectory(payload);
                    }
                }
        );
        registrar.playBidirectional(
                PhoneMessagePayload.TYPE,
                PhoneMessagePayload.STREAM_CODEC,
                (payload, context) -> {
                    // Serverbound messages are rebuilt and relayed to the thread's other
                    // participants, while clientbound ones are stored in the client inbox.
                    if (context.flow() == PacketFlow.SERVERBOUND) {
                        PhoneServerRelay.relayMessage((ServerPlayer) context.player(), payload, (player, outPayload) -> PacketDistributor.sendToPlayer(player, outPayload));
                    } else {
                        PhoneClientInbox.receiveMessage(payload);
                    }
                }
        );
        registrar.playToClient(
                PhoneThreadPayload.TYPE,
                PhoneThreadPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
        registrar.playBidirectional(
                PhoneCallInvitePayload.TYPE,
                PhoneCallInvitePayload.STREAM_CODEC,
                (payload, context) -> {
                    // Call signalling follows the same split: the server relays and drives the
                    // voice call, and the client records the invite or answer.
                    if (context.flow() == PacketFlow.SERVERBOUND) {
                        PhoneServerRelay.relayCall((ServerPlayer) context.player(), payload, (player, outPayload) -> PacketDistributor.sendToPlayer(player, outPayload));
                    } else {
                        PhoneClientInbox.receiveCallInvite(payload);
                    }
                }
        );
        // Call state only travels from server to client, because PhoneServerRelay.relayCall is
        // what produces it.
        registrar.playToClient(
                PhoneCallStatePayload.TYPE,
                PhoneCallStatePayload.STREAM_CODEC,
                (payload, context) -> PhoneClientInbox.receiveCallState(payload)
        );
    }
}

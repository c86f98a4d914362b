// Stand-in for NeoForge's network: every payload goes through its registered codec (to bytes and
// back), then to its handler with the flow and player. Client-bound payloads run on the client
// thread; those for a player who is not the client's are held until that player logs in.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import standin.Game;

public final class PacketDistributor {
    private static final Map<ResourceLocation, Registration> REGISTERED = new HashMap<>();
    private static final Map<UUID, List<CustomPacketPayload>> HELD = new HashMap<>();

    private PacketDistributor() {
    }

    public static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {
        REGISTERED.put(type.id(), new Registration(codec, handler, toServer));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // The server handler runs at once on the calling thread before this returns; NeoForge's
        // sends over the connection and handles the payload later.
        deliver(payload, PacketFlow.SERVERBOUND, client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID()));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Payloads wait here until their player is the client's; NeoForge's sends them over that
        // player's own connection.
        HELD.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(payload);
        if (!player.getUUID().equals(Minecraft.getInstance().player.getUUID())) {
            Game.say("packet " + payload.type().id() + " held for " + player.getGameProfile().getName() + " until that player logs in");
        }
        flushHeld();
    }

    /** Hands every packet held for the client's player to the client thread. */
    public static void flushHeld() {
        Minecraft client = Minecraft.getInstance();
        for (CustomPacketPayload payload : HELD.getOrDefault(client.player.getUUID(), List.of())) {
            client.execute(() -> deliver(payload, PacketFlow.CLIENTBOUND, client.player));
        }
        HELD.remove(client.player.getUUID());
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, PacketFlow flow, Player player) {
        Registration registration = REGISTERED.get(payload.type().id());
        if (registration == null || flow == PacketFlow.SERVERBOUND && !registration.toServer()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) registration.codec();
        codec.encode(buffer, payload);
        Game.say("packet " + payload.type().id() + " (" + buffer.readableBytes() + " bytes) to "
                + (flow == PacketFlow.SERVERBOUND ? "server from " : "client of ") + player.getGameProfile().getName());
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(codec.decode(buffer), new Context(flow, player));
    }

    private record Registration(StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {
    }

    private record Context(PacketFlow flow, Player player) implements IPayloadContext {
    }
}

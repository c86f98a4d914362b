// Stand-in for NeoForge's DeferredRegister: collects named factories and creates and registers
// their values when the mod bus fires the registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<String, Supplier<? extends T>> factories = new LinkedHashMap<>();
    private final Map<String, T> values = new HashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        // A repeated name silently replaces the earlier factory in this stub, whereas NeoForge's
        // DeferredRegister rejects a duplicate registration with an exception.
        factories.put(name, factory);
        return () -> (I) Objects.requireNonNull(values.get(name), () -> namespace + ":" + name + " is not registered yet");
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) {
                factories.forEach((name, factory) -> {
                    T value = factory.get();
                    registry.register(ResourceLocation.fromNamespaceAndPath(namespace, name), value);
                    values.put(name, value);
                });
            }
        });
    }
}

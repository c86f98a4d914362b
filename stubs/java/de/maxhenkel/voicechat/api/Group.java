// Stand-in for Simple Voice Chat's Group and its builder.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public record Group(UUID getId, String getName, Type type, boolean persistent, boolean hidden) {
    /**
     * Only ISOLATED exists here, while Simple Voice Chat also has NORMAL and OPEN group types.
     */
    public enum Type {
        ISOLATED
    }

    public static final class Builder {
        private UUID id = UUID.randomUUID();
        private String name = "";
        private Type type;
        private boolean persistent;
        private boolean hidden;

        public Builder setId(UUID id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Group build() {
            return new Group(id, name, type, persistent, hidden);
        }
    }
}

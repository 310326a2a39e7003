// Stand-in for Minecraft's server-side player: its name and its connection.
package net.minecraft;

import net.minecraft.network.PlayConnection;

public class class_3222 {
    public final PlayConnection field_13987;
    private final class_2561 name;

    public class_3222(String name, PlayConnection connection) {
        this.name = class_2561.method_43470(name);
        this.field_13987 = connection;
    }

    public class_2561 method_5477() {
        return name;
    }
}

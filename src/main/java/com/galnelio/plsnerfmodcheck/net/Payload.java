package com.galnelio.plsnerfmodcheck.net;

import com.galnelio.plsnerfmodcheck.main.PlsnerfModCheck;
import com.galnelio.plsnerfmodcheck.util.Logger;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Represents the payload of the "plsnerfmodcheck:test_channel" channel.
 * This payload is used for transmitting message content.
 */
public record Payload(String message) implements class_8710 {

    // Defines the identifier of the payload (channel).
    public static final class_8710.class_9154<Payload> ID = new class_8710.class_9154<>(
            class_2960.method_60655(PlsnerfModCheck.MOD_ID, "test_channel")
    );

    // Defines the codec that decodes and encodes the payload.
    public static final class_9139<class_9129, Payload> PACKET_CODEC = class_9139.method_56434(
            class_9135.field_48554, Payload::message,
            Payload::new
    );

    /**
     * Retrieves the unique identifier of the payload.
     *
     * @return The unique identifier of the payload.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Every call returns the same static ID, built from MOD_ID and "test_channel". Both log
        // lines run on each call, so frequent lookups fill the user log as well as the debug log.
        Logger.USER_LOGGER.info("Fetching the unique identifier for the payload.");
        Logger.DEV_LOGGER.debug("Payload ID fetched: {}", ID);
        return ID;
    }
}

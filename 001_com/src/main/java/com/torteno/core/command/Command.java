/*
 * Base of the serialized order types: each subclass writes its fields in writeTo, is rebuilt in
 * readFrom and is applied to a MapGenerator in execute. A record is a presence boolean, then a
 * one-byte class code, then the subclass payload. read and writeCommand keep that layout in step,
 * so each subclass's readFrom and writeTo must handle fields in the same order.
 */
package com.torteno.core.command;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.game.MapGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public abstract class Command {
    // type mapping:
    @SuppressWarnings("rawtypes")
    private static final List COMMAND_TYPES = Arrays.asList(
        SetTargetCommand.class, MultiTargetCommand.class, AttackCommand.class, ItemCommand.class,
        FortifyCommand.class, TwoTargetCommand.class, ScaledMoveCommand.class, ScaledFortifyCommand.class,
        SingleTargetCommand.class, ListCommand.class, ListMoveCommand.class, HostedListCommand.class,
        SimpleCommand.class, ListStopCommand.class, ListAndTargetCommand.class,
        GroupMoveOrder.class, TargetOrder.class, MoveOrder.class, HoldOrder.class, StopOrder.class, GroupStopOrder.class
    );

    protected abstract void readFrom(DataReader in);

    @SneakyThrows
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static final Command read(DataReader in) {
        // read optional:
        boolean isNotNull = in.readBoolean();
        if (isNotNull) {
            // read command:
            Command command;
            // A code outside the list, or a class that cannot be built with a no-argument
            // constructor, ends up as an IOException. SneakyThrows lets that exception escape
            // without a throws clause.
            try {
                // read type:
                byte classcode = in.readByte();
                Class commandClass = (Class<Command>) COMMAND_TYPES.get(classcode);

                command = (Command) commandClass.newInstance();
            } catch (Exception e) {
                throw new IOException(e);
            }
            // readFrom runs outside the try, so its own exceptions reach the caller unwrapped.
            command.readFrom(in);
            return command;
        } else {
            // A false flag reads as null, matching what writeCommand emits for a null command.
            return null;
        }
    }

    protected abstract void writeTo(DataWriter out);

    /**
     * Passes this, so the presence flag written here is true.
     */
    public void write(DataWriter out) {
        writeCommand(out, this);
    }

    private static final void writeCommand(DataWriter out, Command command) {
        // write optional:
        if (command != null) {
            out.writeBoolean(true);

            // write type:
            byte classcode = (byte) COMMAND_TYPES.indexOf(command.getClass());
            out.writeByte(classcode);

            // write command:
            command.writeTo(out);
        } else {
            out.writeBoolean(false);
        }
    }

    public abstract void execute(MapGenerator map);
}

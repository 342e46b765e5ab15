package com.zenvilin.marshal;

import com.zenvilin.eklz.Amount;
import com.zenvilin.eklz.EklzNumber;
import com.zenvilin.eklz.Kpk;
import com.zenvilin.eklz.StateFlags;
import com.zenvilin.eklz.Text16;
import com.zenvilin.eklz.Text40;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.ErrorResponse;
import com.zenvilin.fiscal.fragments.Fragment;
import com.zenvilin.protocol.ResponseCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Codec of the EKLZ frames carried over I2C: [lead][len][cmd][fields][xor]. The cmd byte is the
 * command code of a request or the status of an answer. The fields are those the message's
 * class adds to Request or BaseResponse, in declaration order, each with the fixed width of its
 * type; len counts the cmd byte and the fields but not a 512-byte data block. The xor byte is
 * left for FiscalDriver.applyXorCrc.
 * A binary report page is [lead][len][status][t][fields][xor]: t is the FragmentType ordinal of
 * its record, the fields are those of the fiscal.fragments class of that name (a Text record is a
 * TextLine16 or TextLine40 by the set line length), and len counts status, t and the fields.
 */
public final class Marshaller {

    private static final byte LEAD = 0x02;
    private static final int STRING_WIDTH = 20;
    private static final int BLOCK_WIDTH = 512;
    private static final Charset CHARSET = Charset.forName("IBM866");

    private Marshaller() {
    }

    /**
     * The frame length of a message of this class.
     */
    public static int sizeOf(Class<?> type) {
        int size = head(type) + 1;
        for (Field f : fields(type))
            size += width(f.getType());
        return size;
    }

    public static byte[] toBytes(Object msg) {
        ByteBuffer buf = ByteBuffer.allocate(sizeOf(msg.getClass()));
        buf.put(LEAD);
        buf.put((byte) 0);
        buf.put((byte) (msg instanceof Request ? ((Request) msg).cmdCode : ((BaseResponse) msg).getResponseCode().getCode()));
        if (msg instanceof Fragment)
            buf.put((byte) ((Fragment) msg).getType().ordinal());
        int blocks = 0;
        try {
            for (Field f : fields(msg.getClass())) {
                write(f.getType(), f.get(msg), buf);
                if (f.getType() == byte[].class)
                    blocks++;
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        buf.put(1, (byte) (buf.capacity() - 3 - blocks * BLOCK_WIDTH));
        return buf.array();
    }

    /**
     * The answer of the given class in the frame, or null when the frame cannot be decoded as
     * one.
     */
    public static Object fromBytes(Class<?> type, byte[] frame) {
        try {
            ResponseCode code = ResponseCode.fromCode(frame[2] & 0xFF);
            if (frame[0] != LEAD || code == null || frame.length < sizeOf(type))
                return null;
            if (type == ErrorResponse.class)
                return new ErrorResponse(code);
            Constructor<?> empty = type.getDeclaredConstructor();
            empty.setAccessible(true);
            Object msg = empty.newInstance();
            ByteBuffer buf = ByteBuffer.wrap(frame, head(type), frame.length - head(type));
            for (Field f : fields(type))
                f.set(msg, read(f.getType(), buf));
            return msg;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The bytes before the fields: lead, len and cmd, and t on a report page.
     */
    private static int head(Class<?> type) {
        return Fragment.class.isAssignableFrom(type) ? 4 : 3;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != Request.class && c != BaseResponse.class && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            list.addAll(0, own);
        }
        return list;
    }

    private static int width(Class<?> t) {
        if (t == boolean.class || t.isEnum())
            return 1;
        if (t == int.class || t == StateFlags.class)
            return 4;
        if (t == Date.class)
            return 8;
        if (t == BigDecimal.class || t == Amount.class)
            return 9;
        if (t == String.class || t == EklzNumber.class)
            return STRING_WIDTH;
        if (t == Kpk.class)
            return 4 + STRING_WIDTH;
        if (t == Text16.class)
            return 16;
        if (t == Text40.class)
            return 40;
        if (t == byte[].class)
            return BLOCK_WIDTH;
        throw new IllegalArgumentException("No frame width for " + t);
    }

    private static void write(Class<?> t, Object v, ByteBuffer buf) {
        if (t == boolean.class)
            buf.put((byte) ((Boolean) v ? 1 : 0));
        else if (t.isEnum())
            buf.put((byte) (v == null ? -1 : ((Enum<?>) v).ordinal()));
        else if (t == int.class)
            buf.putInt((Integer) v);
        else if (t == StateFlags.class)
            buf.putInt(((StateFlags) v).bits);
        else if (t == Date.class)
            buf.putLong(v == null ? Long.MIN_VALUE : ((Date) v).getTime());
        else if (t == BigDecimal.class || t == Amount.class) {
            BigDecimal d = v == null ? BigDecimal.ZERO : v instanceof Amount ? ((Amount) v).getValue() : (BigDecimal) v;
            buf.put((byte) d.scale());
            buf.putLong(d.unscaledValue().longValueExact());
        } else if (t == EklzNumber.class)
            writeText(((EklzNumber) v).getValue(), STRING_WIDTH, buf);
        else if (t == Kpk.class) {
            buf.putInt(((Kpk) v).getValue());
            writeText(((Kpk) v).getNumber(), STRING_WIDTH, buf);
        } else if (t == Text16.class)
            writeText(((Text16) v).getValue(), 16, buf);
        else if (t == Text40.class)
            writeText(((Text40) v).getValue(), 40, buf);
        else if (t == byte[].class)
            buf.put(Arrays.copyOf((byte[]) v, BLOCK_WIDTH));
        else
            writeText((String) v, STRING_WIDTH, buf);
    }

    private static Object read(Class<?> t, ByteBuffer buf) {
        if (t == boolean.class)
            return buf.get() != 0;
        if (t.isEnum()) {
            int i = buf.get();
            return i < 0 ? null : t.getEnumConstants()[i];
        }
        if (t == int.class)
            return buf.getInt();
        if (t == StateFlags.class) {
            StateFlags flags = new StateFlags();
            flags.bits = buf.getInt();
            return flags;
        }
        if (t == Date.class) {
            long time = buf.getLong();
            return time == Long.MIN_VALUE ? null : new Date(time);
        }
        if (t == BigDecimal.class || t == Amount.class) {
            int scale = buf.get();
            BigDecimal d = new BigDecimal(BigInteger.valueOf(buf.getLong()), scale);
            return t == Amount.class ? new Amount(d) : d;
        }
        if (t == EklzNumber.class)
            return new EklzNumber(readText(STRING_WIDTH, buf));
        if (t == Kpk.class) {
            int value = buf.getInt();
            return new Kpk(value, readText(STRING_WIDTH, buf));
        }
        if (t == Text16.class)
            return new Text16(readText(16, buf));
        if (t == Text40.class)
            return new Text40(readText(40, buf));
        if (t == byte[].class) {
            byte[] block = new byte[BLOCK_WIDTH];
            buf.get(block);
            return block;
        }
        return readText(STRING_WIDTH, buf);
    }

    private static void writeText(String text, int width, ByteBuffer buf) {
        buf.put(Arrays.copyOf(text == null ? new byte[0] : text.getBytes(CHARSET), width));
    }

    private static String readText(int width, ByteBuffer buf) {
        byte[] bytes = new byte[width];
        buf.get(bytes);
        int length = 0;
        while (length < width && bytes[length] != 0)
            length++;
        return new String(bytes, 0, length, CHARSET);
    }
}

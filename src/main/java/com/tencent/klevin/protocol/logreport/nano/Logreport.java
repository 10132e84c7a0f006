/*
 * Protobuf nano messages for uploading log items. SDKReportLogCgiReqComp carries a batch of
 * MsgItem entries with app and SDK details, and SDKReportLogCgiResponseComp carries the server's
 * reply values. Each message follows the nano pattern: clear sets the proto3 defaults, writeTo
 * skips fields that hold their default, computeSerializedSize counts exactly the fields writeTo
 * writes, and mergeFrom reads tags until the input ends. A tag is field number * 8 + wire type, so
 * the case labels in mergeFrom have to agree with the field numbers used in writeTo.
 */
package com.tencent.klevin.protocol.logreport.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.IOException;

/**
 * Protobuf nano messages of the full-link log report.
 */
public interface Logreport {

    final class MsgItem extends MessageNano {
        /**
         * One shared zero-length array, so an empty repeated msg field allocates nothing.
         */
        private static final MsgItem[] EMPTY = new MsgItem[0];

        public long msgTimestamp;
        public String module;
        public String requestId;
        public String cmd;
        public String resultCode;
        public String errMsg;
        public String param;
        public int logLevel;
        public String message;
        public String reportState;
        /**
         * A nested message that is null when absent; unlike the string fields it has no empty
         * default.
         */
        public Sspservice.Position positions;
        public int costTime;

        public MsgItem() {
            clear();
        }

        public static MsgItem[] emptyArray() {
            return EMPTY;
        }

        public MsgItem clear() {
            msgTimestamp = 0L;
            module = "";
            requestId = "";
            cmd = "";
            resultCode = "";
            errMsg = "";
            param = "";
            logLevel = 0;
            message = "";
            reportState = "";
            positions = null;
            costTime = 0;
            // cachedSize -1 marks the size as not yet computed, so the next getSerializedSize
            // recomputes it.
            cachedSize = -1;
            return this;
        }

        /**
         * Lists the string fields in field-number order from 2: module is field 2, requestId 3, up
         * to reportState at 10. Slot 6 is null because field 8 is the int logLevel; the null is
         * skipped when writing and keeps later indices aligned, e.g. message at index 7 is written
         * as field 9.
         */
        private String[] strings() {
            return new String[]{module, requestId, cmd, resultCode, errMsg, param, null, message, reportState};
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero timestamp is the proto3 default and stays off the wire; a reader then keeps
            // its own 0.
            if (msgTimestamp != 0L) {
                output.writeInt64(1, msgTimestamp);
            }
            String[] strings = strings();
            for (int i = 0; i < strings.length; i++) {
                // Null and empty strings are both left out, so a reader sees "" for either.
                if (strings[i] != null && !strings[i].equals("")) {
                    output.writeString(i + 2, strings[i]);
                }
            }
            if (logLevel != 0) {
                output.writeInt32(8, logLevel);
            }
            if (positions != null) {
                output.writeMessage(11, positions);
            }
            if (costTime != 0) {
                output.writeInt32(12, costTime);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must follow writeTo's conditions exactly; this size sets the output buffer and the
            // length prefix when the item is nested, so a mismatch corrupts the encoding.
            int size = super.computeSerializedSize();
            if (msgTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, msgTimestamp);
            }
            String[] strings = strings();
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null && !strings[i].equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(i + 2, strings[i]);
                }
            }
            if (logLevel != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, logLevel);
            }
            if (positions != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, positions);
            }
            if (costTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, costTime);
            }
            return size;
        }

        @Override
        public MsgItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag examples: 8 is field 1 as a varint, 18 is field 2 length-delimited, 90 is
                // field 11 as a message. Tag 0 means the input has ended.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        msgTimestamp = input.readInt64();
                        break;
                    case 18:
                        module = input.readString();
                        break;
                    case 26:
                        requestId = input.readString();
                        break;
                    case 34:
                        cmd = input.readString();
                        break;
                    case 42:
                        resultCode = input.readString();
                        break;
                    case 50:
                        errMsg = input.readString();
                        break;
                    case 58:
                        param = input.readString();
                        break;
                    case 64:
                        logLevel = input.readInt32();
                        break;
                    case 74:
                        message = input.readString();
                        break;
                    case 82:
                        reportState = input.readString();
                        break;
                    case 90:
                        // A repeated positions field merges into the existing object rather than
                        // replacing it, as protobuf requires for embedded messages.
                        if (positions == null) {
                            positions = new Sspservice.Position();
                        }
                        input.readMessage(positions);
                        break;
                    case 96:
                        costTime = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped; parseUnknownField returns false on an
                        // end-group tag, which ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The upload request, with bizId as field 1, env 2, repeated msg 3, app 4, sdkTicket 5 and
     * timestamp 6; timestamp is sent as a string.
     */
    final class SDKReportLogCgiReqComp extends MessageNano {
        public String bizId;
        public String env;
        public MsgItem[] msg;
        public Sspservice.App app;
        public String sdkTicket;
        public String timestamp;

        public SDKReportLogCgiReqComp() {
            clear();
        }

        public SDKReportLogCgiReqComp clear() {
            bizId = "";
            env = "";
            // msg starts as the shared empty array rather than null, so a fresh message serializes
            // with no items.
            msg = MsgItem.emptyArray();
            app = null;
            sdkTicket = "";
            timestamp = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // bizId, env, sdkTicket and timestamp are dereferenced with no null check, so they
            // must hold a string; clear sets them to "".
            if (!bizId.equals("")) {
                output.writeString(1, bizId);
            }
            if (!env.equals("")) {
                output.writeString(2, env);
            }
            // Each non-null item becomes its own field-3 record and null entries are dropped, so
            // the decoded array can be shorter than msg.
            if (msg != null) {
                for (MsgItem item : msg) {
                    if (item != null) {
                        output.writeMessage(3, item);
                    }
                }
            }
            if (app != null) {
                output.writeMessage(4, app);
            }
            if (!sdkTicket.equals("")) {
                output.writeString(5, sdkTicket);
            }
            if (!timestamp.equals("")) {
                output.writeString(6, timestamp);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!bizId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, bizId);
            }
            if (!env.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, env);
            }
            if (msg != null) {
                for (MsgItem item : msg) {
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, item);
                    }
                }
            }
            if (app != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, app);
            }
            if (!sdkTicket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, sdkTicket);
            }
            if (!timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, timestamp);
            }
            return size;
        }

        @Override
        public SDKReportLogCgiReqComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        bizId = input.readString();
                        break;
                    case 18:
                        env = input.readString();
                        break;
                    case 26:
                        // getRepeatedFieldArrayLength counts the consecutive field-3 records
                        // starting at this one and then rewinds, so length is at least 1; items
                        // decoded earlier are kept and the new ones appended.
                        int length = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = msg == null ? 0 : msg.length;
                        MsgItem[] newArray = new MsgItem[i + length];
                        if (i != 0) {
                            System.arraycopy(msg, 0, newArray, 0, i);
                        }
                        // Each item but the last is followed by its own tag, which readTag
                        // consumes here; the tag after the last item is left for the outer loop.
                        // E.g. with 2 items already held and a length of 3, the array grows to 5,
                        // indices 2 and 3 are read in the loop and index 4 after it.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MsgItem();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new MsgItem();
                        input.readMessage(newArray[i]);
                        msg = newArray;
                        break;
                    case 34:
                        if (app == null) {
                            app = new Sspservice.App();
                        }
                        input.readMessage(app);
                        break;
                    case 42:
                        sdkTicket = input.readString();
                        break;
                    case 50:
                        timestamp = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Decodes a complete byte array into a fresh message; bytes that cannot be decoded throw
         * InvalidProtocolBufferNanoException.
         */
        public static SDKReportLogCgiReqComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiReqComp(), data);
        }
    }

    /**
     * The server's reply: code is field 1, logLevel 2, uploadNum 3 and intervalTime 4, all int32.
     */
    final class SDKReportLogCgiResponseComp extends MessageNano {
        public int code;
        public int logLevel;
        public int uploadNum;
        public int intervalTime;

        public SDKReportLogCgiResponseComp() {
            clear();
        }

        public SDKReportLogCgiResponseComp clear() {
            code = 0;
            logLevel = 0;
            uploadNum = 0;
            intervalTime = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The array order fixes the field numbers: index i is written as field i + 1.
            // Reordering it would renumber the fields on the wire and no longer match mergeFrom's
            // tags 8, 16, 24 and 32.
            int[] values = {code, logLevel, uploadNum, intervalTime};
            for (int i = 0; i < values.length; i++) {
                if (values[i] != 0) {
                    output.writeInt32(i + 1, values[i]);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Same order and same zero test as writeTo, so the computed size matches the bytes
            // written.
            int[] values = {code, logLevel, uploadNum, intervalTime};
            for (int i = 0; i < values.length; i++) {
                if (values[i] != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(i + 1, values[i]);
                }
            }
            return size;
        }

        @Override
        public SDKReportLogCgiResponseComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        code = input.readInt32();
                        break;
                    case 16:
                        logLevel = input.readInt32();
                        break;
                    case 24:
                        uploadNum = input.readInt32();
                        break;
                    case 32:
                        intervalTime = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static SDKReportLogCgiResponseComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiResponseComp(), data);
        }
    }
}

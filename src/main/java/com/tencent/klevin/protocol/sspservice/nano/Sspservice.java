/*
 * Two protobuf nano messages, Position and App, are defined here, and both follow the same cycle.
 * clear resets every field to its default and marks the cached size stale. writeTo emits only
 * fields that differ from the default, and computeSerializedSize applies exactly the same tests,
 * so the computed size matches the bytes written. mergeFrom reads tags until the input ends,
 * assigns known fields and skips the rest.
 */
package com.tencent.klevin.protocol.sspservice.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Protobuf nano messages of the ad service that the log report carries.
 */
public interface Sspservice {

    /**
     * Carries an ad slot request: posId as field 1 (int64), then adCount and adRewardTrigger as
     * fields 2 and 3 (int32).
     */
    final class Position extends MessageNano {
        public long posId;
        public int adCount;
        public int adRewardTrigger;

        public Position() {
            clear();
        }

        public Position clear() {
            posId = 0L;
            adCount = 0;
            adRewardTrigger = 0;
            // -1 marks the cached serialized size as unknown, so the next size query recomputes it
            // instead of reusing a stale value after the fields were reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero value is never written, so a reader cannot tell "set to 0" from "not set";
            // both parse back as 0.
            if (posId != 0L) {
                output.writeInt64(1, posId);
            }
            if (adCount != 0) {
                output.writeInt32(2, adCount);
            }
            if (adRewardTrigger != 0) {
                output.writeInt32(3, adRewardTrigger);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // These conditions must stay identical to writeTo's; if one side skips a field the
            // other counts, the reported size no longer matches the bytes written.
            if (posId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, posId);
            }
            if (adCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, adCount);
            }
            if (adRewardTrigger != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, adRewardTrigger);
            }
            return size;
        }

        @Override
        public Position mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Loops one field at a time until readTag returns 0, which marks the end of the input.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A tag is the field number shifted left by 3, ORed with the wire type: 8 =
                    // field 1 varint, 16 = field 2, 24 = field 3.
                    case 8:
                        posId = input.readInt64();
                        break;
                    case 16:
                        adCount = input.readInt32();
                        break;
                    case 24:
                        adRewardTrigger = input.readInt32();
                        break;
                    default:
                        // An unrecognised field is skipped and parsing continues; a false result
                        // from the library stops parsing and returns what was read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Identifies the host application: appId (int64, field 1), then appVer, appPkg and sdkVer as
     * string fields 2 to 4.
     */
    final class App extends MessageNano {
        public long appId;
        public String appVer;
        public String appPkg;
        public String sdkVer;

        public App() {
            clear();
        }

        public App clear() {
            appId = 0L;
            // Strings reset to "" rather than null because writeTo and computeSerializedSize call
            // equals on them. A field set to null would throw NullPointerException there.
            appVer = "";
            appPkg = "";
            sdkVer = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (appId != 0L) {
                output.writeInt64(1, appId);
            }
            if (!appVer.equals("")) {
                output.writeString(2, appVer);
            }
            if (!appPkg.equals("")) {
                output.writeString(3, appPkg);
            }
            if (!sdkVer.equals("")) {
                output.writeString(4, sdkVer);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (appId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, appId);
            }
            if (!appVer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, appVer);
            }
            if (!appPkg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, appPkg);
            }
            if (!sdkVer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, sdkVer);
            }
            return size;
        }

        @Override
        public App mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        appId = input.readInt64();
                        break;
                    // 18 = (2 << 3) | 2, the length-delimited string for field 2; 26 and 34 are
                    // fields 3 and 4 with the same wire type.
                    case 18:
                        appVer = input.readString();
                        break;
                    case 26:
                        appPkg = input.readString();
                        break;
                    case 34:
                        sdkVer = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}

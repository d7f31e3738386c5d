/*
 * Runs one lock exchange over a byte transport: sendAuth1Packet starts it, and each success
 * reported by Protocol sends the next packet, first authentication to second to the command, until
 * the reply maps to a ProcessResultEnum or a failure to a ProcessFailEnum. Outgoing frames are
 * sent after a delay on a timer thread, cut into chunks for Callbacks.sendData. Incoming bytes are
 * gathered by handleReceivedData and handed to Protocol once a full frame may be present.
 * setProtocolCallbackListener must be called first, since results are delivered without a null
 * check.
 */
package ir.belremex.locklibrary.protocol;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class ProtocolManager {
    private final byte action;

    public enum ProcessResultEnum{
        IS_OPEN, IS_LOCK,
        ERROR_TIME_OUT, ERROR_COMMAND
    }
    public enum ProcessFailEnum {
        RESULT_DEVICE_NOT_FOUND,
        RESULT_AUTHOR,
        RESULT_AUTHOR_AUTH_1,
        RESULT_AUTHOR_AUTH_2,
        RESULT_AUTHOR_AUTH_COMMAND,
        RESULT_FAILED,
        RESULT_TIMEOUT,
        RESULT_STATE,
        RESULT_BLUETOOTH_CONNECTION_FAIL,
        STRANGE_ERROR, BLUETOOTH_START_ERROR,
        BLUETOOTH_STOP_ERROR, DEVICE_NOT_SUPPORT_BLUETOOTH, RESULT_BLUETOOTH_SERVICE_DISCOVERY_FAIL
        , RESULT_BLUETOOTH_CONNECTION_LOST, NULL_ERROR, STRANGE_ERROR_DEVICE_FOUND_LATELY;

    }

    public enum ActionEnum {
        ACTION_SCAN, // 扫码开锁
        ACTION_QUERY, // 查询状态
    }

    private String bikeNumber;
    private String serverStartTime;
    private ByteBuffer mByteBuffer;
    private byte[] frame;
    private final int userId;
    private Protocol protocol;
    /**
     * Stage of the last sent packet (1, 2 or 3), used to tell which stage an authentication
     * failure with code 4 belongs to.
     */
    private int step;
    private Callbacks protocolCallbacks;

    public interface Callbacks {
        void sendData(byte[] data);

        void onProcessResult(ProcessResultEnum processResultEnum);

        void onProcessFail(ProcessFailEnum processFailEnum);
    }

    public ProtocolManager(Integer userID, String bikeNumber, String serverStartTime, ActionEnum action) {
        this.userId = userID;
        this.bikeNumber = bikeNumber;
        this.serverStartTime = serverStartTime;
        // Scan sends 0xB0, which makes the command carry serverStartTime; every other action sends
        // the query code 0xBA. A null action or userID throws NullPointerException.
        if (action.equals(ActionEnum.ACTION_SCAN))
            this.action = (byte) 0xB0;
        else this.action = (byte) 0xBA;

        protocol = new Protocol();
        protocol.setPduCallback(pduCallback);
        mByteBuffer = ByteBuffer.allocate(40);
    }

    private Protocol.PduCallback pduCallback = new Protocol.PduCallback() {

        @Override
        public void onSuccess(TransportStep step, byte[] result) {

            switch (step) {
                case Auth1:
                    sendAuth2Packet(result);
                    break;
                case Auth2:
                    sendCommandPacket();
                    break;
                case Content:
                    // Only status values 0 to 3 are mapped; any other value produces no callback.
                    switch (result[0]) {
                        case 0:
                            protocolCallbacks.onProcessResult(ProcessResultEnum.IS_OPEN);
                            break;
                        case 1:
                            protocolCallbacks.onProcessResult(ProcessResultEnum.IS_LOCK);
                            break;
                        case 2:
                            protocolCallbacks.onProcessResult(ProcessResultEnum.ERROR_TIME_OUT);
                            break;
                        case 3:
                            protocolCallbacks.onProcessResult(ProcessResultEnum.ERROR_COMMAND);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(byte code) {
            // Codes other than 1 to 4, which a command reply's status byte can carry, produce no
            // callback.
            switch (code) {
                case 1:
                    protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_FAILED);
                    break;
                case 2:
                    protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_TIMEOUT);
                    break;
                case 3:
                    protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_STATE);
                    break;
                case 4:
                    if (step == 1)
                        protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_AUTHOR_AUTH_1);
                    else if (step == 2)
                        protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_AUTHOR_AUTH_2);
                    else if (step == 3)
                        protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_AUTHOR_AUTH_COMMAND);
                    else
                        protocolCallbacks.onProcessFail(ProcessFailEnum.RESULT_AUTHOR);

                    break;
            }
        }
    };

    public void sendAuth1Packet() {
        step = 1;
        frame = protocol.getAuth1Packet(userId);
        handleDataSendTime(frame, 1000);
    }


    private void sendAuth2Packet(byte[] recv) {
        step = 2;
        frame = protocol.getAuth2Packet(recv);
        handleDataSendTime(frame, 500);
    }

    private void sendCommandPacket() {
        step = 3;
        frame = protocol.getCommandPacket(bikeNumber, serverStartTime, action);
        handleDataSendTime(frame, 500);

    }

    private void handleDataSendTime(final byte[] frame, int ms) {
        // A new one-shot Timer per frame; the task cancels it so its thread ends, and sending
        // happens on that thread after ms milliseconds (1000 for the first packet, 500 for the
        // others).
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel(); //this will cancel the timer
                separatePackets(frame);
            }
        }, ms);
    }

    private void separatePackets(byte[] data) {
        // Frames are split into chunks of at most 18 bytes, each sent after a 50 ms pause: an
        // 18-byte frame goes as one chunk, a 40-byte one as 18, 18 and 4.
        final int CHUNK_SIZE = 18;
        int amount = data.length;

        int p = 0;
        while (p < amount) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int chunk;
            if (amount - p > CHUNK_SIZE)
                chunk = CHUNK_SIZE;
            else
                chunk = amount - p;
            byte[] chunkData = new byte[chunk];
            for (int i = 0; i < chunk; i++)
                chunkData[i] = data[p + i];
            p = p + chunk;
            protocolCallbacks.sendData(chunkData);
        }
    }

    public int handleReceivedData(byte[] pData) {
        // The buffer holds 40 bytes; a put larger than the space left throws
        // BufferOverflowException.
        mByteBuffer.put(pData);
        mByteBuffer.mark();
        mByteBuffer.flip();

        // At least 18 bytes, one full frame, must be present before parsing; the backing array
        // starts at index 0, so handlePDU's indices match it.
        if (mByteBuffer.remaining() > 17) {
            int pos = protocol.handlePDU(mByteBuffer.array(),
                    mByteBuffer.remaining());
            // handlePDU returns how many leading bytes are used up; compact moves the rest to the
            // front and sets the position after them, so 22 bytes with a frame at 0 leave 4.
            mByteBuffer.position(pos);
            mByteBuffer.compact();
        } else {
            // Too little data: compacting from position 0 keeps every byte and puts the write
            // position back after them.
            mByteBuffer.position(0);
            mByteBuffer.compact();
        }
        return 0;
    }

    public void setProtocolCallbackListener(Callbacks callbacks) {
        this.protocolCallbacks = callbacks;
    }
}

/*
 * Static facade over one shared UDPSocketClient that exchanges datagrams as Base64 strings.
 * Incoming packets are encoded without padding or line breaks and queued, up to 100, until
 * readPackets drains them as one comma-separated string. Outgoing strings are decoded back to
 * bytes before the client queues them. create, bind and the buffer setters create the client on
 * demand, while send and close only log when it is missing.
 */
package org.cocos2dx.javascript;

import android.util.Base64;
import android.util.Log;

import java.net.DatagramPacket;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UdpSocketJsBridge
{
    private static UDPSocketClient client;
    // offer drops the newest message when all 100 slots are full, so messages are lost unless
    // readPackets is called often enough.
    private static LinkedBlockingQueue<String> dataBuffer = new LinkedBlockingQueue<String>(100);    //最多保存100条数据,FIFO
    private static UDPSocketClient.ReceiveCallback receiveCallback = new UDPSocketClient.ReceiveCallback()
    {
        @Override
        public void onReceived(DatagramPacket data)
        {
            // Only the received range from offset to offset plus length is encoded, so the unused
            // tail of the reused receive buffer never reaches the string.
            String dataBase64 = Base64.encodeToString(data.getData(), data.getOffset(), data.getLength(), Base64.NO_PADDING | Base64.NO_WRAP);
            onMessage(dataBase64);
        }
    };

    // 创建udp链接
    public static void create(String remoteAddress, int port)
    {
        if (null == client)
        {
            client = new UDPSocketClient();
        }

        client.create(remoteAddress, port);
        client.setReceiveCallback(receiveCallback);
    }

    // 绑定udp地址
    public static void bind(String remoteAddress, int port)
    {
        if (null == client)
        {
            client = new UDPSocketClient();
        }
        client.bind(remoteAddress, port);
        client.setReceiveCallback(receiveCallback);
    }

    //设置读缓冲
    public static void setReadBuffer(int size)
    {
        if (null == client)
        {
            client = new UDPSocketClient();
        }
        client.setReadBuffer(size);
    }

    //设置写缓存
    public static void setWriteBuffer(int size)
    {
        if (null == client)
        {
            client = new UDPSocketClient();
        }
        client.setWriteBuffer(size);
    }

    //send
    public static void send(String dataBase64, String host, int port)
    {
        if (null == client)
        {
            Log.w("DevUser", "setReadBuffer error");
            return;
        }

        byte[] buffer = string2Bytes(dataBase64);
        if (null != host)
        {
            // A null host keeps the previous target; otherwise the client's remote address changes
            // for this send and all later ones.
            client.setRemoteAddress(host, port);
        }
        // The client's accept-or-reject result is discarded here.
        client.send(buffer, 0, buffer.length);
    }

    //close
    public static void close(boolean clear)
    {
        if (null == client)
        {
            Log.w("DevUser", "setReadBuffer error");
            return;
        }
        client.close(clear);
        // Dropping the client means the next create or bind starts with a new instance and the
        // default buffer sizes.
        client = null;
        dataBuffer.clear();
    }

    public static String readPackets()
    {
        String packet;
        String packetArray;
        StringBuffer packetList = new StringBuffer();
        int totalPackets = 0;
        if (null == client)
        {
            return null;
        }

        // The count is taken up front, so messages that arrive during the loop wait for the next
        // call; no client or an empty queue returns null.
        totalPackets = dataBuffer.size();
        if (totalPackets <= 0)
        {
            return null;
        }

        // Commas go only between entries, and Base64 output never contains one, so the result
        // splits cleanly: three messages a, b and c become "a,b,c".
        for (int i = 1; i <= totalPackets; i++)
        {
            packet = dataBuffer.poll();
            if (null != packet)
            {
                packetList.append(packet);
            }

            if (i != totalPackets)
            {
                packetList.append(",");
            }
        }

        if (packetList.length() <= 0)
        {
            return null;
        }
        packetArray = packetList.toString();
        return packetArray;
    }

    private static void onMessage(String dataBase64)
    {
        dataBuffer.offer(dataBase64);
    }

    private static byte[] string2Bytes(String base64data)
    {
        return Base64.decode(base64data, Base64.DEFAULT);
    }
}

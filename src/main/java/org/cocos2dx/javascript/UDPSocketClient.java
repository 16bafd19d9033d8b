/*
 * Asynchronous UDP endpoint built from three loops on a shared cached thread pool: sendTask drains
 * sendQueue onto the socket, receiveTask reads datagrams into receiveQueue, and executeTask hands
 * each packet to the registered ReceiveCallback. create or bind must run first, and both do their
 * work on the pool, so send returns false until the socket is actually open. runFlag, set by
 * create or bind and cleared by close, is the only stop condition the loops check, and their timed
 * polls and sleeps let them see it change. DatagramPacket objects pass through two pools so they
 * can be reused instead of being allocated per datagram.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess"})
public class UDPSocketClient
{
    // Static, so every client instance shares these threads; a cached pool adds a thread for each
    // loop or setup task running at the same time.
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    private InetSocketAddress remoteAddress;
    private DatagramSocket socket;

    private int readBufferSize = 1024;
    private int writeBufferSize = 1024;

    // Both queues hold at most 1000 packets; offer on a full queue returns false instead of
    // blocking.
    private LinkedBlockingQueue<DatagramPacket> sendQueue = new LinkedBlockingQueue<DatagramPacket>(1000);
    private LinkedBlockingQueue<DatagramPacket> receiveQueue = new LinkedBlockingQueue<DatagramPacket>(1000);

    private boolean runFlag = false;
    private boolean taskThreadRunning = false;
    private ReceiveCallback receiveCallback;  // 设置获取数据监听

    //发送数据
    private final Runnable sendTask = new Runnable()
    {
        @Override
        public void run()
        {
            DatagramPacket packet;
            while (runFlag)
            {
                try
                {
                    // Before create or bind has opened a socket, or after close, the loop sleeps a
                    // second and then re-checks runFlag.
                    if (socket == null || socket.isClosed())
                    {
                        Thread.sleep(1000);
                        continue;
                    }

                    // The 5-second timeout bounds how long an idle loop can miss runFlag turning
                    // false.
                    packet = sendQueue.poll(5, TimeUnit.SECONDS);
                    if (packet == null)
                    {
                        continue;
                    }

                    socket.send(packet);
                    // Only a packet that was sent goes back to the send pool; a send that throws
                    // lands in the empty catch.
                    recyclePacket(packet, true);
                }
                catch (Exception e)
                {
                }
            }
            // Ended by close: create or bind starts the tasks again.
            taskThreadRunning = false;
        }
    };

    //接收数据
    private final Runnable receiveTask = new Runnable()
    {
        @Override
        public void run()
        {
            DatagramPacket packet;

            while (runFlag)
            {
                packet = getReceivePacket();
                try
                {
                    if (socket == null || socket.isClosed())
                    {
                        Thread.sleep(1000);
                        continue;
                    }

                    // receive blocks until a datagram arrives; close makes it throw, which leads
                    // to the catch below and lets the loop see runFlag false.
                    socket.receive(packet);
                    // If receiveQueue already holds 1000 packets, this datagram is dropped without
                    // notice.
                    receiveQueue.offer(packet);
                }
                catch (Exception e)
                {
                    // On failure the packet returns to the receive pool and the loop waits a
                    // second before retrying.
                    recyclePacket(packet, false);
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
            taskThreadRunning = false;
        }
    };

    //消息结果执行的地方
    private final Runnable executeTask = new Runnable()
    {
        @Override
        public void run()
        {
            DatagramPacket packet = null;
            while (runFlag)
            {
                try
                {
                    // The 1-second poll timeout keeps this loop responsive to close.
                    packet = receiveQueue.poll(1, TimeUnit.SECONDS);
                    if (packet == null)
                    {
                        continue;
                    }
                    // The callback runs on this executor thread, so datagrams are delivered one at
                    // a time in queue order.
                    executeProcess(packet);
                }
                catch (Exception e)
                {
                    if (null != packet)
                    {
                        recyclePacket(packet, false);
                    }
                }
            }
            taskThreadRunning = false;
        }
    };

    // Wraps the user callback. It swallows any exception, including the one thrown when no
    // receiveCallback is set, and then recycles the packet, so the user callback must not keep the
    // packet or its buffer after it returns.
    private final ReceiveCallback defaultCallback = new ReceiveCallback()
    {
        @Override
        public void onReceived(DatagramPacket packet)
        {
            try
            {
                receiveCallback.onReceived(packet);
            }
            catch (Exception e)
            {
            }

            recyclePacket(packet, false);
        }
    };

    private final LinkedBlockingQueue<DatagramPacket> receivePacketBufferPool = new LinkedBlockingQueue<DatagramPacket>();
    private final LinkedBlockingQueue<DatagramPacket> sendPacketBufferPool = new LinkedBlockingQueue<DatagramPacket>();

    // 创建udp连接
    public void create(final String remoteAddress, final int port)
    {
        // Setup runs on the pool, so create returns at once and errors such as an unknown host are
        // only printed.
        threadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //1.解析远端地址和端口
                    UDPSocketClient.this.remoteAddress = new InetSocketAddress(InetAddress.getByName(remoteAddress), port);

                    // close(true) empties both queues and sets socket to null, so the branch below
                    // then creates a fresh socket.
                    if (null != UDPSocketClient.this.socket)
                    {
                        // 关闭已有的socket
                        close(true);
                    }

                    if (null == UDPSocketClient.this.socket)
                    {
                        // 2:创建一个个空得DatagramSocket
                        // 空得DatagramSocket
                        // 对应于客户端 由系统自动分配端口  作用: 如果没绑定ip和端口得 udp 获取得对端ip和端口无效 其他发送得消息过来 它收不到
                        UDPSocketClient.this.socket = new DatagramSocket();
                    }
                    // 指定和哪个ip 和哪个端口 进行连接 这样写就不用传送ip和端口了 由系统发送到该ip和端口
                    // 如果不写connect  那么必须传送ip和端口 否则系统会报空指针
                    UDPSocketClient.this.socket.connect(UDPSocketClient.this.remoteAddress);

                    // Sizes come from setReadBuffer and setWriteBuffer, which therefore need to be
                    // called before create to affect this socket.
                    UDPSocketClient.this.socket.setReceiveBufferSize(UDPSocketClient.this.readBufferSize);
                    UDPSocketClient.this.socket.setSendBufferSize(UDPSocketClient.this.writeBufferSize);

                    // Set before the loops launch, since each loop exits as soon as it reads
                    // runFlag false.
                    UDPSocketClient.this.runFlag = true;
                    // 开启接收和发送消息到线程
                    if (!UDPSocketClient.this.taskThreadRunning)
                    {
                        // Each task clears taskThreadRunning when close ends it, so a later create
                        // starts them again.
                        threadPool.execute(sendTask);
                        threadPool.execute(receiveTask);
                        threadPool.execute(executeTask);

                        // Marks the loops as launched, so a repeated create while they still run
                        // does not start a second set.
                        UDPSocketClient.this.taskThreadRunning = true;
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Like create, but opens an unconnected socket bound to the given local address, which can
    // receive from any sender.
    public void bind(final String remoteAddress, final int port)
    {
        threadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //1.解析要绑定的地址和端口
                    UDPSocketClient.this.remoteAddress = new InetSocketAddress(InetAddress.getByName(remoteAddress), port);

                    if (null != UDPSocketClient.this.socket)
                    {
                        // 关闭已有的socket
                        close(true);
                    }

                    if (null == UDPSocketClient.this.socket)
                    {
                        // 2:创建一个个空得DatagramSocket
                        UDPSocketClient.this.socket = new DatagramSocket(null);
                    }
                    // 绑定到指定的ip和端口
                    UDPSocketClient.this.socket.bind(UDPSocketClient.this.remoteAddress);

                    UDPSocketClient.this.socket.setReceiveBufferSize(UDPSocketClient.this.readBufferSize);
                    UDPSocketClient.this.socket.setSendBufferSize(UDPSocketClient.this.writeBufferSize);

                    UDPSocketClient.this.runFlag = true;

                    // 开启接收和发送消息到线程
                    if (!UDPSocketClient.this.taskThreadRunning)
                    {
                        threadPool.execute(sendTask);
                        threadPool.execute(receiveTask);
                        threadPool.execute(executeTask);

                        UDPSocketClient.this.taskThreadRunning = true;
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Delegates to the ranged overload; a null buffer throws before anything is queued.
    public boolean send(byte[] buffer)
    {
        return send(buffer, 0, buffer.length);
    }

    // Affects only packets built after this call; InetSocketAddress resolves the host here, on the
    // calling thread.
    public void setRemoteAddress(String host, int port)
    {
        remoteAddress = new InetSocketAddress(host, port);
    }

    public boolean send(byte[] buffer, int offset, int count)
    {
        if (null == socket || socket.isClosed())
        {
            Log.w("UDPSocketClient", "send error: socket closed");
            return false;
        }
        // Above 900 of the 1000 slots a warning is logged, but the packet is still offered.
        if (sendQueue.size() > 900)
        {
            Log.w("UDPSocketClient", "send pool is tool large:" + sendQueue.size());
        }
        // Returns false when sendQueue is full.
        return sendQueue.offer(getSendPacket(buffer, offset, count));
    }

    // Closing the socket makes receiveTask's blocking receive throw, and clearing runFlag makes
    // all three loops exit after their current wait. With clear false, queued packets stay in
    // place for the next socket.
    public  void close(final boolean clear)
    {
        if (null != socket)
        {
            socket.close();
        }

        runFlag = false;
        if (clear)
        {
            sendQueue.clear();
            receiveQueue.clear();
        }

        socket = null;
    }

    // Applies to sockets opened after this call and to newly allocated receive packets; pooled
    // packets keep their old buffer size.
    public void setReadBuffer(int size)
    {
        readBufferSize = size;
    }

    public void setWriteBuffer(int size)
    {
        writeBufferSize = size;
    }

    public void setReceiveCallback(ReceiveCallback callback)
    {
        receiveCallback = callback;
    }

    // The Runnable form lets executeProcess pass the packet in with setData and then call run,
    // which calls onReceived.
    public static abstract class ReceiveCallback implements Runnable
    {
        private DatagramPacket data;

        private final void setData(DatagramPacket data)
        {
            this.data = data;
        }

        @Override
        public final void run()
        {
            onReceived(data);
        }

        public abstract void onReceived(DatagramPacket data);
    }

    // 分发接收到的数据
    private void executeProcess(DatagramPacket data)
    {
        // Reusing the one data slot works because only the executeTask thread calls this, one
        // packet at a time.
        defaultCallback.setData(data);
        defaultCallback.run();
    }

    // 获取接收用的包，优先复用缓存池
    private DatagramPacket getReceivePacket()
    {
        DatagramPacket packet = receivePacketBufferPool.poll();
        if (packet == null)
        {
            // New buffers use the current readBufferSize, so receive truncates any datagram longer
            // than that.
            packet = new DatagramPacket(new byte[readBufferSize], 0, readBufferSize);
        }
        return packet;
    }

    // 获取发送用的包，优先复用缓存池
    private DatagramPacket getSendPacket(byte[] buffer, int offset, int count)
    {
        DatagramPacket packet = sendPacketBufferPool.poll();
        if (packet == null)
        {
            // A fresh packet targets remoteAddress as it is now; a pooled packet is pointed at the
            // caller's buffer and the current address.
            packet = new DatagramPacket(buffer, offset, count, remoteAddress);
        }
        else
        {
            packet.setData(buffer, offset, count);
            packet.setSocketAddress(remoteAddress);
        }
        return packet;
    }

    // 回收包到缓存池以便复用
    private void recyclePacket(DatagramPacket packet, boolean send)
    {
        // Separate pools keep receive packets, which own a readBufferSize buffer, apart from send
        // packets, which point at caller data.
        if (send)
        {
            sendPacketBufferPool.offer(packet);
        }
        else
        {
            receivePacketBufferPool.offer(packet);
        }
    }
}

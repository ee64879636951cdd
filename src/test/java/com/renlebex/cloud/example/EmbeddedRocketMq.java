/*
 * Starts a name server and then a broker that registers with it, both on fixed loopback ports and
 * sharing one temporary directory for key-value config and the message store. The static flag,
 * read and set inside the synchronized start method, means calls from both the example's main and
 * the test setup start the servers only once per JVM. The directory is deleted by a shutdown hook.
 */
package com.renlebex.cloud.example;

import java.io.File;
import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.constant.PermName;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.springframework.util.FileSystemUtils;

/**
 * A real RocketMQ name server and broker on loopback, started once per JVM for the example and
 * its tests; the store lives in a temporary folder.
 */
final class EmbeddedRocketMq {
  /**
   * Set only at the very end of start, after both servers have started.
   */
  private static boolean started;

  private EmbeddedRocketMq() {
  }

  static synchronized void start() throws Exception {
    if (started) {
      return;
    }
    // Without it the name server reads the broker's registration in the old form and drops its topics.
    System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
    File dir = Files.createTempDirectory("rocketmq").toFile();
    // Deleted only at JVM exit; nothing here stops the servers earlier.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> FileSystemUtils.deleteRecursively(dir)));

    NamesrvConfig namesrvConfig = new NamesrvConfig();
    namesrvConfig.setKvConfigPath(new File(dir, "kvConfig.json").getPath());
    NettyServerConfig namesrvServer = new NettyServerConfig();
    // 9876 must match the port in the broker's name-server address below.
    namesrvServer.setListenPort(9876);
    NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvServer);
    namesrv.initialize();
    namesrv.start();

    BrokerConfig brokerConfig = new BrokerConfig();
    brokerConfig.setBrokerIP1("127.0.0.1");
    brokerConfig.setNamesrvAddr("127.0.0.1:9876");
    NettyServerConfig brokerServer = new NettyServerConfig();
    brokerServer.setListenPort(10911);
    MessageStoreConfig store = new MessageStoreConfig();
    store.setStorePathRootDir(dir.getPath());
    store.setStorePathCommitLog(new File(dir, "commitlog").getPath());
    // 16 << 20 is 16 MiB per commit-log file.
    store.setMappedFileSizeCommitLog(16 << 20);
    BrokerController broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), store);
    broker.initialize();
    // Registers topic "example" with one read queue and one write queue, both readable and
    // writable, before the broker starts and reports its topics to the name server.
    broker.getTopicConfigManager().updateTopicConfig(
        new TopicConfig("example", 1, 1, PermName.PERM_READ | PermName.PERM_WRITE));
    broker.start();
    started = true;
  }
}

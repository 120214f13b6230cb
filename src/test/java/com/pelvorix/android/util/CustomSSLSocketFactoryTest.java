package com.pelvorix.android.util;

import static org.junit.Assert.fail;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

/** The HTTPS sockets against a loopback server whose certificate, for "localhost", only the given store trusts. */
public class CustomSSLSocketFactoryTest {
   private SSLServerSocket server;
   private KeyStore trustStore;

   @Before
   public void startServer() throws Exception {
      KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
      X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
      generator.setSerialNumber(BigInteger.ONE);
      generator.setIssuerDN(new X500Principal("CN=localhost"));
      generator.setSubjectDN(new X500Principal("CN=localhost"));
      generator.setNotBefore(new Date(System.currentTimeMillis() - 3600000));
      generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
      generator.setPublicKey(pair.getPublic());
      generator.setSignatureAlgorithm("SHA256WithRSA");
      Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(generator.generate(pair.getPrivate()).getEncoded()));
      KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
      keys.load(null, null);
      keys.setKeyEntry("server", pair.getPrivate(), new char[0], new Certificate[] { cert });
      KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      managers.init(keys, new char[0]);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(managers.getKeyManagers(), null, null);
      server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
      Thread accepting = new Thread() {
         public void run() {
            try {
               while (true) {
                  try (SSLSocket client = (SSLSocket) server.accept()) {
                     client.startHandshake();
                     client.getOutputStream().write('!');
                  } catch (SSLException e) {
                     // the client gave up the handshake
                  }
               }
            } catch (Exception e) {
               // closed
            }
         }
      };
      accepting.setDaemon(true);
      accepting.start();
      trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null, null);
      trustStore.setCertificateEntry("server", cert);
   }

   @After
   public void stopServer() throws Exception {
      server.close();
   }

   @Test
   public void trustsTheGivenKeyStore() throws Exception {
      Socket socket = new CustomSSLSocketFactory(trustStore).createSocket();
      socket.connect(new InetSocketAddress("localhost", server.getLocalPort()));
      ((SSLSocket) socket).startHandshake();
      socket.close();
   }

   // Through a proxy tunnel the TLS socket is layered over a plain one: a certificate for
   // another host is refused there as it is on a direct connection.
   @Test
   public void layeredSocketChecksTheHostName() throws Exception {
      Socket plain = new Socket("localhost", server.getLocalPort());
      try {
         new CustomSSLSocketFactory(trustStore).createSocket(plain, "example.org", server.getLocalPort(), true);
         fail("a certificate for localhost passed for example.org");
      } catch (SSLException expected) {
      } finally {
         plain.close();
      }
   }
}

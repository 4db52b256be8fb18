/*
 * Stand-in for the mail relay the Report-It form sends through (smtp.sendgrid.net:587, JavaMail,
 * user R.string.email_username / R.string.email_password): a GreenMail SMTP server on port 587 of
 * StubServers.address() that knows that one user. It offers no STARTTLS, so the app's
 * mail.smtp.starttls.enable (not .required) goes on in plain text. A test reads what it received as
 * Mail values (plain Java types: the test's Robolectric sandbox has its own javax.mail classes).
 */
package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

public final class MailStub {
    public static final String HOST = "smtp.sendgrid.net";
    public static final int PORT = 587;
    public static final String USER = "reportit";
    public static final String PASSWORD = "reportit-password";

    /** A received message. */
    public static final class Mail {
        public final String from;
        public final List<String> to = new ArrayList<>();
        public final String subject;
        /** The text/plain body (the first text part of a multipart message). */
        public String text;
        public final List<Attachment> attachments = new ArrayList<>();

        Mail(String from, String subject) {
            this.from = from;
            this.subject = subject;
        }
    }

    public static final class Attachment {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Attachment(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static GreenMail greenMail;

    private MailStub() {
    }

    static synchronized void start(InetAddress address) {
        if (greenMail == null) {
            greenMail = new GreenMail(new ServerSetup(PORT, address.getHostAddress(), ServerSetup.PROTOCOL_SMTP));
            greenMail.setUser(USER + "@newsdesk.example", USER, PASSWORD);
            // GreenMail keeps every message it accepts in its own mailboxes for received() to read
            // and sends nothing on, whereas a real relay passes each message on to its recipients.
            greenMail.start();
        }
    }

    static synchronized void stop() {
        if (greenMail != null) {
            greenMail.stop();
            greenMail = null;
        }
    }

    static synchronized void clear() {
        if (greenMail != null) {
            try {
                greenMail.purgeEmailFromAllMailboxes();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The messages received since the last clear, in order. */
    public static synchronized List<Mail> received() throws IOException, MessagingException {
        if (greenMail == null) {
            return Collections.emptyList();
        }
        List<Mail> out = new ArrayList<>();
        for (MimeMessage m : greenMail.getReceivedMessages()) {
            Mail mail = new Mail(m.getFrom() == null ? null : m.getFrom()[0].toString(), m.getSubject());
            if (m.getAllRecipients() != null) {
                for (Address a : m.getAllRecipients()) {
                    mail.to.add(a.toString());
                }
            }
            read(m, mail);
            out.add(mail);
        }
        return out;
    }

    private static void read(Part part, Mail mail) throws IOException, MessagingException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                read(multipart.getBodyPart(i), mail);
            }
        } else if (part.getFileName() != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            part.getInputStream().transferTo(bytes);
            mail.attachments.add(new Attachment(part.getFileName(), part.getContentType(), bytes.toByteArray()));
        } else if (part.isMimeType("text/plain") && mail.text == null) {
            Object content = part.getContent();
            mail.text = content instanceof String ? (String) content
                    : new String(((java.io.InputStream) content).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}

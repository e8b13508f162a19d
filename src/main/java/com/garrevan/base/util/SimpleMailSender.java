package com.garrevan.base.util;

import com.garrevan.base.domain.MailSenderInfo;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through the SMTP server of a MailSenderInfo.
 */
public class SimpleMailSender {

	public boolean sendTextMail(final MailSenderInfo mailInfo) throws MessagingException {
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
		Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
		message.setSubject(mailInfo.getSubject());
		message.setSentDate(new Date());
		message.setText(mailInfo.getContent());
		Transport.send(message);
		return true;
	}
}

/*
 * Builds one shared Gson instance when the class is first loaded, with custom adapters for payment
 * options, booking quotes and external sessions, and exposes it as a static final field. Every
 * registration happens before create(), since later changes to a builder do not reach a Gson it
 * has already built.
 */
package com.developer.odoc.Config;

import com.developer.odoc.Model.payment.BankTransferPaymentOption;
import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.Model.payment.DialogPaymentOption;
import com.developer.odoc.Model.payment.KokoPaymentOption;
import com.developer.odoc.Model.payment.MintPayPaymentOption;
import com.developer.odoc.Model.payment.OoredooPaymentOption;
import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.Model.payment.StripePaymentOption;
import com.developer.odoc.newflow.model.BookingQuote;
import com.developer.odoc.newflow.model.scheduler.ExternalSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CustomGson {
    public static final Gson gson;

    static {
        final GsonBuilder builder = new GsonBuilder();
        // registerTypeAdapter matches the exact declared type, not its subclasses, so the base
        // class and each subclass are registered one by one. A new subclass gets custom handling
        // only once it has its own line here.
        builder.registerTypeAdapter(PaymentOption.class, PaymentOption.deserializer);
        builder.registerTypeAdapter(StripePaymentOption.class, StripePaymentOption.deserializer);
        builder.registerTypeAdapter(CorporatePaymentOption.class, CorporatePaymentOption.deserializer);
        builder.registerTypeAdapter(DialogPaymentOption.class, DialogPaymentOption.deserializer);
        builder.registerTypeAdapter(OoredooPaymentOption.class, OoredooPaymentOption.deserializer);
        builder.registerTypeAdapter(BankTransferPaymentOption.class, BankTransferPaymentOption.deserializer);
        builder.registerTypeAdapter(KokoPaymentOption.class, KokoPaymentOption.deserializer);
        builder.registerTypeAdapter(MintPayPaymentOption.class, MintPayPaymentOption.deserializer);
        builder.registerTypeAdapter(BookingQuote.class, BookingQuote.deserializer);
        // The serializer and deserializer for one class are registered as separate adapters; Gson
        // uses the serializer when writing and the deserializer when reading.
        builder.registerTypeAdapter(BookingQuote.class, BookingQuote.serializer);
        builder.registerTypeAdapter(ExternalSession.class, ExternalSession.deserializer);
        builder.registerTypeAdapter(ExternalSession.class, ExternalSession.serializer);
        builder.registerTypeAdapter(ExternalSession.SessionAppointment.class, ExternalSession.SessionAppointment.deserializer);
        builder.registerTypeAdapter(ExternalSession.SessionAppointment.class, ExternalSession.SessionAppointment.serializer);
        gson = builder.create();
    }
}

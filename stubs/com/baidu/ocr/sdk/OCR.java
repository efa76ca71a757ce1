/*
 * Stand-in for the cloud OCR SDK, which no registry serves (see README.md). No recognizer can be
 * had here: the words that go with an image are read from the UTF-8 text file beside it, the
 * image's path plus ".txt" (a.jpg -> a.jpg.txt). Answers come through the listener on the main
 * thread; a missing image or text file ends in onError.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.WordSimple;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OCR {

    private static OCR instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The licence-file token: no licence can be had, so it is always refused. */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        fail(listener, new OCRError("no OCR licence file: the access token is refused"));
    }

    /** One word entry per non-empty line of the text file. */
    public void recognizeGeneralBasic(GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        try {
            final List<WordSimple> words = new ArrayList<>();
            for (String line : readLines(params)) {
                if (!line.trim().isEmpty()) {
                    words.add(new WordSimple(line));
                }
            }
            answer(listener, new GeneralResult(words));
        } catch (OCRError e) {
            fail(listener, e);
        }
    }

    /** From the fields bank_card_number, bank_name and bank_card_type (1 debit, 2 credit). */
    public void recognizeBankCard(BankCardParams params, final OnResultListener<BankCardResult> listener) {
        try {
            Map<String, String> fields = readFields(params);
            String type = fields.get("bank_card_type");
            BankCardResult.BankCardType cardType = "1".equals(type) ? BankCardResult.BankCardType.Debit
                    : "2".equals(type) ? BankCardResult.BankCardType.Credit : BankCardResult.BankCardType.Unknown;
            answer(listener, new BankCardResult(fields.get("bank_card_number"), fields.get("bank_name"), cardType));
        } catch (OCRError e) {
            fail(listener, e);
        }
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeFields(params, listener);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeFields(params, listener);
    }

    /** The service's JSON: {"log_id": n, "words_result": {"field": {"words": "value"}, ...}}. */
    private void recognizeFields(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        try {
            JSONObject wordsResult = new JSONObject();
            for (Map.Entry<String, String> field : readFields(params).entrySet()) {
                wordsResult.put(field.getKey(), new JSONObject().put("words", field.getValue()));
            }
            // The log_id here is the clock in milliseconds at the time of the answer, where the
            // service sends its own id for the request.
            JSONObject json = new JSONObject()
                    .put("log_id", System.currentTimeMillis())
                    .put("words_result", wordsResult);
            answer(listener, new OcrResponseResult(json.toString()));
        } catch (JSONException e) {
            fail(listener, new OCRError(e.getMessage()));
        } catch (OCRError e) {
            fail(listener, e);
        }
    }

    /** Lines "field：value", with a full-width or ASCII colon; other lines are passed over. */
    private static Map<String, String> readFields(OcrRequestParams params) throws OCRError {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : readLines(params)) {
            int ascii = line.indexOf(':');
            int wide = line.indexOf('：');
            int colon = ascii < 0 ? wide : wide < 0 ? ascii : Math.min(ascii, wide);
            if (colon > 0) {
                fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return fields;
    }

    private static List<String> readLines(OcrRequestParams params) throws OCRError {
        File image = params.getImageFile();
        if (image == null || !image.isFile()) {
            throw new OCRError("image file not found: " + image);
        }
        File text = new File(image.getPath() + ".txt");
        try {
            return Files.readAllLines(text.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new OCRError("no recognised text for " + image + ": " + e.getMessage());
        }
    }

    private <T> void answer(final OnResultListener<T> listener, final T result) {
        mainHandler.post(() -> listener.onResult(result));
    }

    private void fail(final OnResultListener<?> listener, final OCRError error) {
        mainHandler.post(() -> listener.onError(error));
    }
}

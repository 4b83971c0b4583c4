/*
 * Declares the account operations behind the login and registration screens: password, code and
 * QR-code login, two-step registration, mandatory and optional profile submission, password change
 * and reset, SMS and verification codes, session restore, login history and logout.
 */
package com.obnoro.kangxi.business.login;

import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.model.login.req.MandatoryInfo;
import com.obnoro.kangxi.business.model.login.req.OptionalInfo;
import com.obnoro.kangxi.business.model.login.req.PasswordInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterFirstStepInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterSecondStepInfo;
import com.obnoro.kangxi.business.model.login.req.ResetPwdInfo;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;

/**
 * Functions provided by login and relate pages
 */
public interface LoginApi {

    /**
     * Like every member except isLoggedIn, this returns void, so its outcome cannot come back as a
     * return value.
     */
    void login(LoginInfo loginInfo);

    void submitMandatoryInfo(MandatoryInfo mandatoryInfo);

    void submitOptionalInfo(OptionalInfo optionalInfo);

    void updatePassword(PasswordInfo passwordInfo);

    /**
     * Registration is split into two calls that take separate request types, RegisterFirstStepInfo
     * and RegisterSecondStepInfo.
     */
    void submitRegisterFirstStep(RegisterFirstStepInfo registerFirstStepInfo);

    void submitRegisterSecondStep(RegisterSecondStepInfo registerSecondStepInfo);

    void resetPassword(ResetPwdInfo resetPwdInfo);

    void sendRegisterCode(String phone);

    void loginWithCode(String phone, String verifyCode);

    void submitVerifyInfo(VerifyInfo verifyInfo);

    /**
     * The only member that returns a value to the caller directly.
     */
    boolean isLoggedIn();

    /**
     * Takes the same MandatoryInfo type as submitMandatoryInfo.
     */
    void saveMandatoryInfo(MandatoryInfo mandatoryInfo);

    void sendSmsCode(String phone);

    void sendUserVerifyCode(VerifyInfo verifyInfo);

    void restoreSession();

    void validatePhone(VerifyInfo verifyInfo);

    /**
     * sweepLogin and loginByQrCode both take only a device number string.
     */
    void sweepLogin(String devicenumber);

    void loadLoginHistory();

    /**
     * VerifyInfo is also the argument type of submitVerifyInfo, sendUserVerifyCode and
     * validatePhone.
     */
    void changeLoginId(VerifyInfo verifyInfo);

    void loginByQrCode(String devicenumber);

    void loadIndexPage();

    /**
     * Takes no argument, unlike the other code-sending calls, which take a phone or a VerifyInfo.
     */
    void requestPasswordCode();

    void logout();

}

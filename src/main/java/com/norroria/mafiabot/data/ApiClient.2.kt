package com.norroria.mafiabot.data

/**
 * errorMessage matches the code with String equality, so the match is exact and case-sensitive: a
 * code with different casing or surrounding whitespace falls through to the else branch and gets
 * the generic server-connection message, as do an empty string and any code not listed. A new
 * server code therefore shows that generic text until a branch is added for it. "invalid_extra"
 * and "extra_required" share one message, so the user can't tell them apart. Each code appears in
 * only one branch. A duplicate label would compile, but only its first branch would ever match.
 * The messages are Persian text shown to the user as-is. Being internal, errorMessage is visible
 * only inside this module.
 */
class ApiClient {

    // Maps a server error code to the message shown to the user.
    internal fun errorMessage(code: String): String = when (code) {
        "invalid_telegram_id" -> "Telegram ID نامعتبر است."
        "weak_password" -> "پسورد باید حداقل ۶ کاراکتر باشد."
        "invalid_recovery_email" -> "ایمیل واردشده معتبر نیست."
        "invalid_phase" -> "الان زمان این عملیات نیست."
        "no_guns_left" -> "از این نوع تفنگ دیگر باقی نمانده است."
        "invalid_target" -> "هدف انتخاب‌شده معتبر نیست."
        "invalid_actor" -> "این بازیکن الان اکشن شب ندارد."
        "manager_not_allowed" -> "دسترسی نامعتبر است."
        "unauthorized" -> "کلید اپ نامعتبر است."
        "duplicate_role" -> "این نقش قبلاً ثبت شده."
        "role_not_found" -> "نقش پیدا نشد."
        "no_alive_mafia" -> "مافیای زنده‌ای برای شات وجود ندارد."
        "one_gun_per_player" -> "هر بازیکن فقط یک تفنگ می‌گیرد."
        "save_scenario_failed" -> "ذخیره سناریو انجام نشد."
        "settings_login_invalid" -> "Telegram ID یا پسورد تنظیمات نامعتبر است."
        "manual_players_failed" -> "ثبت بازیکنان دستی انجام نشد."
        "gunsmith_self" -> "تفنگدار نمی‌تواند به خودش تفنگ بدهد."
        "invalid_status" -> "وضعیت بازی برای این عملیات مناسب نیست."
        "invalid_scenario_name" -> "نام سناریو معتبر نیست."
        "target_must_be_eliminated" -> "هدف این اکت باید از بازیکن‌های خارج‌شده باشد."
        "role_code_invalid" -> "کد ادیت نقش‌ها نامعتبر است."
        "invalid_ad_mode" -> "حالت پخش تبلیغ نامعتبر است."
        "invalid_ad_slot" -> "شماره تبلیغ نامعتبر است."
        "invalid_winner" -> "نتیجه بازی نامعتبر است."
        "invalid_scenario_roles" -> "نقش‌های سناریو معتبر نیست."
        "invalid_image" -> "تصویر پوستر معتبر نیست."
        "ability_already_used" -> "این نقش توانایی‌اش را قبلاً استفاده کرده است."
        "actor_disabled" -> "اکشن این بازیکن غیرفعال است."
        "already_revealed" -> "نقش این بازیکن قبلاً بسته شده است."
        "baker_cannot_feed_self" -> "نانوا نمی‌تواند به خودش نان بدهد."
        "delete_scenario_failed" -> "حذف سناریو انجام نشد."
        "doctor_self_used" -> "دکتر سهمیه سیو خودش را در این بازی استفاده کرده است."
        "duplicate_scenario" -> "سناریویی با این نام قبلاً ثبت شده است."
        "invalid_extra", "extra_required" -> "اول گزینه یا حدس این اکت را انتخاب کنید."
        "forbidden" -> "دسترسی ندارید."
        "game_not_found" -> "بازی پیدا نشد."
        "invalid_manual_players" -> "نام همه بازیکنان را کامل وارد کنید."
        "invalid_shooter" -> "این بازیکن نمی‌تواند شات مافیا بزند."
        "no_players" -> "هیچ بازیکنی در بازی نیست."
        "nothing_stolen" -> "دزد امشب توانایی‌ای ندزدیده است."
        "poison_used" -> "سم عطار قبلاً استفاده شده است."
        "recovery_mail_failed" -> "ارسال ایمیل بازیابی انجام نشد. دوباره تلاش کنید."
        "same_target_two_nights" -> "این نقش نمی‌تواند دو شب پشت سر هم روی یک نفر اکت بزند."
        "scenario_not_found" -> "سناریو پیدا نشد."
        "server_error" -> "خطای سرور؛ دوباره تلاش کنید."
        "mafia_cannot_block_mafia" -> "مافیاها توانایی هم‌تیمی خودشان را نمی‌بندند."
        "investor_self" -> "سرمایه‌گذار نمی‌تواند روی خودش سرمایه‌گذاری کند."
        "supergod_only" -> "فقط سوپرگاد اجازه دارد."
        "poison_bread_used" -> "نان مسموم قبلاً داده شده است."
        "self_protect_used" -> "بادیگارد یک بار خودش را محافظت کرده و دیگر نمی‌تواند."
        "supergod_cannot_be_observer" -> "سوپرگاد نمی‌تواند ناظر باشد."
        "no_gun" -> "این بازیکن تفنگ فعالی ندارد."
        "invalid_pin" -> "PIN باید بین ۴ تا ۸ رقم باشد."
        "invalid_roles" -> "نقش‌های انتخابی نامعتبر است."
        "role_disabled" -> "این نقش غیرفعال است."
        "too_many_roles" -> "تعداد نقش‌ها از ظرفیت بیشتر است."
        "supergod_is_player" -> "شما بازیکن همین بازی هستید و اجازه مدیریت آن را ندارید."
        "simple_citizen_reserved" -> "شهروند ساده قابل ویرایش نیست."
        "reveal_incomplete" -> "هنوز نقش همه بازیکن‌ها دیده نشده است."
        "invalid_role" -> "اطلاعات نقش نامعتبر است."
        "no_slots_left" -> "ظرفیت اکشن این نقش امشب تمام شده است."
        "simple_citizen_auto" -> "شهروند ساده به‌صورت خودکار از ظرفیت باقی‌مانده محاسبه می‌شود."
        "player_not_found" -> "بازیکن پیدا نشد."
        "recovery_email_not_allowed" -> "بازیابی پسورد فقط با ایمیل ثبت‌شده سوپر ادمین امکان‌پذیر است."
        "target_not_alive" -> "این بازیکن دیگر در بازی نیست."
        "invalid_capacity" -> "تعداد بازیکن نامعتبر است."
        "swap_failed" -> "جابجایی نقش انجام نشد."
        "invalid_manager" -> "شناسه یا PIN گاد نامعتبر است."
        "invalid_observer" -> "شناسه ناظر نامعتبر است."
        "strong_bread_used" -> "نان قوی قبلاً داده شده است."
        else -> "خطا در ارتباط با سرور."
    }
}

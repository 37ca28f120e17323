/*
 * Parses one notification spec and turns it into an alarm for NotificationReceiver. The
 * constructor splits the spec on '|' into date, time, title, message and action fields, and marks
 * it invalid if the shape is wrong. schedule then builds the intent and a calendar for today at
 * the given time. It hands off to modeExact for a dated spec or to modeRoutine for a weekday spec.
 * Both modes rely on the intent and calendar that schedule sets first.
 */
package com.dalnovel.flashlight.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.util.AppUtils;

import java.util.Calendar;

public class NotificationItem
{

    String tag = getClass().getSimpleName();
    String notifTitle = null; //Notification Title
    String notifMessage = null; //Notification Message
    String appPackage = null; //Open Play Store app or open packages

    String parameter = null; //Parameter for open in application

    /**
     * Day of the month in exact mode, or a Calendar day-of-week constant in routine mode.
     */
    int day;
    int hour;
    int minute;
    int year;
    int month;

    /**
     * Request code for the alarm; the receiver also uses it as the notification id.
     */
    int code;

    Calendar calendar;

    Context context;

    /**
     * Set when the spec cannot be parsed; schedule does nothing for an invalid item.
     */
    Boolean invalid = false;

    /**
     * True when the action opens another app's store page rather than this app with a parameter.
     */
    Boolean installMode = false;

    /**
     * True for a dated spec, false for a weekday one.
     */
    Boolean exactMode = false;


    //_-------------------Ctor------------------------------------------------_//
    public NotificationItem(Context ctx, String notifData, int notifCode)
    {
        try
        {
            code = notifCode;
            context = ctx;
            // A spec needs exactly five fields, for example
            // "Monday|09:30|app_name|Hello|p-Default".
            String[] data = notifData.split("\\|");

            if (data.length != 5)
            {
                invalid = true;
                return;
            }
            String[] dateData;
            dateData = data[0].trim().split("-");

            // A date in YYYY-MM-DD form splits into several parts on '-'; a weekday name has no
            // '-'.
            if (dateData.length > 1)
            {
                year = Integer.parseInt(dateData[0]);
                // Calendar months count from zero, so month 1 is stored as 0.
                month = (Integer.parseInt(dateData[1])) - 1;
                day = Integer.parseInt(dateData[2]);
                exactMode = true;
            } else
            {
                String sDay = data[0].trim();
                int wDay;
                // Any name other than the seven English weekdays falls through to Saturday.
                switch (sDay)
                {
                    case "Sunday":
                        wDay = 0;
                        break;
                    case "Monday":
                        wDay = 1;
                        break;
                    case "Tuesday":
                        wDay = 2;
                        break;
                    case "Wednesday":
                        wDay = 3;
                        break;
                    case "Thursday":
                        wDay = 4;
                        break;
                    case "Friday":
                        wDay = 5;
                        break;
                    case "Saturday":
                        wDay = 6;
                        break;
                    default:
                        wDay = -1;
                }

                switch (wDay)
                {
                    case 0:
                        day = Calendar.SUNDAY;
                        break;
                    case 1:
                        day = Calendar.MONDAY;
                        break;
                    case 2:
                        day = Calendar.TUESDAY;
                        break;
                    case 3:
                        day = Calendar.WEDNESDAY;
                        break;
                    case 4:
                        day = Calendar.THURSDAY;
                        break;
                    case 5:
                        day = Calendar.FRIDAY;
                        break;
                    case 6:
                        day = Calendar.SATURDAY;
                        break;
                    default:
                        day = Calendar.SATURDAY;

                }
                exactMode = false;
            }

            String[] timeData = data[1].trim().split(":");
            hour = Integer.parseInt(timeData[0]);
            minute = Integer.parseInt(timeData[1]);
            // The literal "app_name" is replaced by the app's own name from resources.
            if (data[2].trim().equals("app_name"))
                notifTitle = context.getResources().getString(R.string.app_name);
            else
                notifTitle = data[2].trim();
            notifMessage = data[3].trim();
            // Only the text between the first and second '-' is kept.
            String[] additional = data[4].split("-");
            // A "p-..." action carries a parameter for this app. Any other prefix means the second
            // part is the suffix of an app to promote.
            if (additional[0].trim().equals("p"))
            {
                parameter = additional[1].trim();
                installMode = false;
            } else
            {
                appPackage = additional[1].trim();
                installMode = true;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
        {
            // A field cut short, such as a value with no '-', or one that is no number marks the
            // spec invalid, and schedule then does nothing.
            invalid = true;
            e.printStackTrace();
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Moves the calendar forward one day at a time until it falls on the target weekday and is
     * later than now, which takes at most seven steps. Example: on a Wednesday at 10:00 with a
     * target of Monday 09:30, it advances five days. The alarm then repeats from that time.
     */
    protected void modeRoutine()
    {

        Calendar now = Calendar.getInstance();
        while (!(calendar.get(Calendar.DAY_OF_WEEK) == day && now.before(calendar)))
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        intent.putExtra("DAY", day);
        if (now.before(calendar))
        {
            AlarmScheduler.scheduleRepeating(context, intent, code, calendar);
            Log.i(tag, "Setting notification Routine: "+code+"->"+year + "-" + month + "-" + day + "-" + hour + ":" + minute + " " + notifTitle + " " + notifMessage + "-"+parameter+"-"+appPackage+":"+calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
        } else
        {
            Log.i(tag, "No calendar after now = modeRoutine");
        }

    }

    Intent intent;

    /**
     * Sets the full date on the calendar. A time already past is logged, and no alarm is set.
     */
    protected void modeExact()
    {

        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        Calendar now = Calendar.getInstance();
        intent.putExtra("DAY", day);
        intent.putExtra("MONTH", month);
        intent.putExtra("YEAR", year);
        if (now.before(calendar))
        {
            AlarmScheduler.scheduleExact(context, intent, code, calendar);
            Log.i(tag, "Setting notification Routine: "+code+"->"+year + "-" + month + "-" + day + "-" + hour + ":" + minute + " " + notifTitle + " " + notifMessage + "-"+parameter+"-"+appPackage+":"+calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
        } else
        {
            Log.i(tag, "No calendar after now = modeExact");
        }
    }


    //_-----------------Establecer notificacion------------------_//
    public void schedule()
    {
        try
        {
            if (!invalid)
            {

                // NotificationReceiver reads these extras back when the alarm fires.
                intent = new Intent(context,
                        NotificationReceiver.class);
                intent.putExtra("TITLE", notifTitle);
                intent.putExtra("MESSAGE", notifMessage);
                intent.putExtra("HOUR", hour);
                intent.putExtra("CODE", code);

                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                intent.putExtra("EXACT", exactMode);
                intent.putExtra("INSTALL", installMode);

                // A promotion for an app that is already installed is dropped without scheduling.
                if (installMode)
                {
                    if (AppUtils.isAppInstalled(context, "com.dalnovel." + appPackage))
                        return;
                    intent.putExtra("MINUTE", minute);
                    intent.putExtra("ICON", R.drawable.myads_ic_new);
                    intent.putExtra("APP", appPackage);
                } else
                {
                    intent.putExtra("MINUTE", minute);
                    intent.putExtra("ICON", R.drawable.ball);
                    intent.putExtra("PARAMETER", parameter);
                }

                // Only hour and minute are set; seconds and milliseconds keep the current time's
                // values.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                if (exactMode)
                {
                    modeExact();
                } else
                {
                    modeRoutine();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

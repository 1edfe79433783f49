/*
 * Plain JUnit tests of Form built from a JSON field list. validate returns the first failing field
 * in declaration order, or null when all pass, and leaves the failed validator's error_text on
 * that field. Copying a form through its constructor must keep a select field's chosen position.
 */
package me.zensanex.api.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

/** The sign-up form's checks: required, regex, min_age, select. */
public class FormValidationTest {

    /**
     * A 365-day year in milliseconds, 31,536,000,000. Leap days make 10 or 20 such years slightly
     * shorter than calendar years, still far from the 13-year limit.
     */
    private static final long YEAR = 1000L * 60 * 60 * 24 * 365;

    private static Form signUpForm() throws Exception {
        // bio is neither required nor validated, so it never fails. That is why the form is valid
        // once the first three fields are.
        return new Form(new JSONObject("{\"fields\":["
                + "{\"type\":\"text\",\"name\":\"username\",\"required\":true,"
                + "  \"validators\":[{\"regex\":\"^[a-z0-9_]{5,}$\",\"error_text\":\"Too short\"}]},"
                + "{\"type\":\"date_picker\",\"name\":\"birthday\",\"required\":true,"
                + "  \"validators\":[{\"min_age\":13,\"error_text\":\"Too young\"}]},"
                + "{\"type\":\"select\",\"name\":\"gender\",\"required\":true,"
                + "  \"values\":[{\"label\":\"Female\",\"value\":\"f\"},{\"label\":\"Male\",\"value\":\"m\"}]},"
                + "{\"type\":\"text\",\"name\":\"bio\"}]}"));
    }

    @Test
    public void firstFailingFieldAndItsTextComeBack() throws Exception {
        Form form = signUpForm();
        Field username = form.getFields().get(0);
        Field birthday = form.getFields().get(1);
        SelectField gender = (SelectField) form.getFields().get(2);

        // With nothing set, username is the first required field without a value.
        assertSame(username, form.validate());

        // "abc" has 3 characters, below the regex's minimum of 5.
        username.setValue("abc");
        assertSame(username, form.validate());
        assertEquals("Too short", username.getErrorText());

        // "fan_one" has 7 allowed characters and passes. A birthday 10 years back is under min_age
        // 13.
        username.setValue("fan_one");
        birthday.setValue(String.valueOf(System.currentTimeMillis() - 10 * YEAR));
        assertSame(birthday, form.validate());
        assertEquals("Too young", birthday.getErrorText());

        // Twenty years back passes, so gender, required and still unset, fails next.
        birthday.setValue(String.valueOf(System.currentTimeMillis() - 20 * YEAR));
        assertSame(gender, form.validate());

        // A select field takes one of its own value objects; index 1 is Male, with value m.
        gender.setValue(gender.getValues().get(1));
        assertNull(form.validate());
    }

    @Test
    public void anEmptyRequiredFieldFailsEvenWhenItsRegexAllowsEmpty() throws Exception {
        Form form = new Form(new JSONObject("{\"fields\":[{\"type\":\"text\",\"name\":\"nickname\",\"required\":true,"
                + "\"validators\":[{\"regex\":\"^[a-z]*$\",\"error_text\":\"Letters only\"}]}]}"));
        Field nickname = form.getFields().get(0);

        // The regex ^[a-z]*$ matches an empty string, yet required still fails the field.
        nickname.setValue("");
        assertSame(nickname, form.validate());

        nickname.setValue("anna");
        assertNull(form.validate());
    }

    @Test
    public void aCopiedFormKeepsItsSelection() throws Exception {
        Form form = signUpForm();
        SelectField gender = (SelectField) form.getFields().get(2);
        gender.setValue(gender.getValues().get(1));

        // The copy constructor must carry the chosen index, not just the list of values.
        SelectField copy = (SelectField) new Form(form).getFields().get(2);

        assertEquals(1, copy.getSelectedValuePosition());
        assertEquals("m", copy.getValues().get(1).getValue());
    }
}

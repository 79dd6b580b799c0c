/*
 * Shows one body-fat measurement as a two-column grid of eight metrics, each with its value, its
 * unit and a graded status badge. newInstance puts the measurement, a mode integer and a device id
 * into the arguments, and onCreate reads them back. onCreateView then runs initViews, which loads
 * the owner profile, fills in the BMI and asks one grading method per metric for a label and
 * drawable pair. Most grading methods read the profile's sex, height or birth year, so ownerMsg
 * must be loaded before they run. BodyfatAdapter shows the resulting items two per row and shows
 * no-data text in cells whose value is missing.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.view.LinearLayoutForListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class BodyfatOnedayItemFragment extends JDBaseFragment {

    View rootView;
    BodyFatDataDetailInfo detailInfo;
    TextView timestampView;
    LinearLayoutForListView listView;
    OwnerMsgModel ownerMsg;
    /**
     * Three labels indexed 0 to 2, in step with levelIcons. muscleLabels and waterLabels point to
     * this same array object, so changing one entry changes all three.
     */
    String[] bmiLabels = new String[]{"偏低", "标准", "偏高"};
    String[] muscleLabels = bmiLabels;
    /**
     * Drawable ids for the low, normal and high badges. Grading methods index this with the same
     * 0–2 value they use for labels, and getLevelColor maps each id to a text colour.
     */
    Integer[] levelIcons = new Integer[]{R.drawable.bg_purple_roundcorner_low, R.drawable.bg_purple_roundcorner_normal, R.drawable.bg_purple_roundcorner_high};
    String[] waterLabels = bmiLabels;
    /**
     * Four labels but only three level icons, so getFatStatus maps index 3 to the high badge
     * itself.
     */
    String[] fatLabels = new String[]{"偏瘦", "标准", "超重", "肥胖"};
    /**
     * Two labels. getBasalMetabolismStatus reuses them for "below" and "at or above" its computed
     * estimate.
     */
    String[] proteinLabels = new String[]{"未达标", "达标"};
    String[] visceralLabels = new String[]{"标准", "偏高", "过高"};
    int model;
    String deviceId;

    /**
     * Stores the measurement, mode and device id under the exact keys that onCreate reads back.
     * The measurement goes in through putSerializable, so its type must be Serializable.
     */
    public static BodyfatOnedayItemFragment newInstance(BodyFatDataDetailInfo data, int model, String deviceId) {
        BodyfatOnedayItemFragment f = new BodyfatOnedayItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_data", data);
        args.putInt("model", model);
        args.putString("deviceId", deviceId);
        f.setArguments(args);
        return f;
    }

    private void initViews() {
        // Loaded first because getMuscleStatus, getWaterStatus, getFatStatus,
        // getBasalMetabolismStatus and getBoneMassStatus read it, and each returns null while it
        // is null.
        ownerMsg = (OwnerMsgModel) SerializedPrefUtil.getObject(activity, "owner_msg", "owner_profile");
        timestampView = (TextView) rootView.findViewById(R.id.timestamp);
        listView = (LinearLayoutForListView) rootView.findViewById(R.id.listview);
        // These four arrays are parallel. Index i gives the title, the detailInfo field name, the
        // unit and the code for the i-th cell, and the switch below relies on the same order.
        String[] names = new String[]{"体重", "体脂率", "基础代谢率", "肌肉率", "水份", "内脏脂肪", "骨量", "蛋白质"};
        String[] props = new String[]{"weight", "body_fat_ratio", "basal_metabolic_rate", "muscle_ratio", "water_ratio", "visceral_fat_index", "skeletal_weight", "protein_ratio"};
        String[] units = new String[]{"kg", "%", "kcal", "%", "%", "", "kg", "%"};
        String[] gids = new String[]{"051", "051", "052", "053", "054", "055", "056", "057"};
        // Writes the derived BMI back into detailInfo so that getBmiLevel and the case 0 badge
        // both see it. When the stored BMI is not positive, calcBmi computes it from weight and
        // profile height.
        detailInfo.body_mass_index = calcBmi(detailInfo.body_mass_index, detailInfo.weight);
        // getBmiLevel never returns null. The other pairs are null when no profile is stored,
        // which is why the switch checks each one before use.
        Pair<String, Integer> bmiPair = getBmiLevel(detailInfo.body_mass_index);
        Pair<String, Integer> fatPair = getFatStatus(detailInfo.body_fat_ratio);
        Pair<String, Integer> basalMetaPair = getBasalMetabolismStatus(detailInfo.basal_metabolic_rate);
        Pair<String, Integer> musclePair = getMuscleStatus(detailInfo.muscle_ratio);
        Pair<String, Integer> protePair = getProteinStatus(detailInfo.protein_ratio);
        Pair<String, Integer> visceralPair = getVisceralFatStatus(detailInfo.visceral_fat_index);
        Pair<String, Integer> bonePair = getBoneMassStatus(detailInfo.skeletal_weight);
        Pair<String, Integer> waterPair = getWaterStatus(detailInfo.water_ratio);
        ArrayList<BodyfatItem> items = new ArrayList<BodyfatItem>();
        for (int i = 0; i < names.length; i++) {
            BodyfatItem item = new BodyfatItem();
            item.title = names[i];
            item.unit = units[i];
            item.key = props[i];
            item.code = gids[i];
            switch (i) {
                case 0:
                    // The first cell shows weight but is graded by BMI. Its text comes from
                    // getBmiLevel, and its badge is chosen here from the BMI using thresholds
                    // 18.5, 22.9 and 23.0. A BMI of zero or below, or one strictly between 22.9
                    // and 23.0, leaves statusBg at 0, and the adapter then hides the badge.
                    item.statusText = bmiPair.first;
                    float bmi = NumberUtils.parseFloat(detailInfo.body_mass_index);
                    if (bmi > 0) {
                        if (bmi < 18.5F) {
                            item.statusBg = R.drawable.bg_purple_roundcorner_low;
                        } else if (bmi >= 18.5F && bmi <= 22.9F) {
                            item.statusBg = R.drawable.bg_purple_roundcorner_normal;
                        } else if (bmi >= 23.0F) {
                            item.statusBg = R.drawable.bg_purple_roundcorner_high;
                        }
                    }

                    item.value = detailInfo.weight;
                    break;
                case 1:
                    if (fatPair != null) {
                        item.statusText = fatPair.first;
                        item.statusBg = fatPair.second;
                    }
                    item.value = detailInfo.body_fat_ratio;
                    break;
                case 2:
                    if (basalMetaPair != null) {
                        item.statusText = basalMetaPair.first;
                        item.statusBg = basalMetaPair.second;
                    }
                    item.value = detailInfo.basal_metabolic_rate;
                    break;
                case 3:
                    if (musclePair != null) {
                        item.statusText = musclePair.first;
                        item.statusBg = musclePair.second;
                    }
                    item.value = detailInfo.muscle_ratio;
                    break;
                case 4:
                    if (waterPair != null) {
                        item.statusText = waterPair.first;
                        item.statusBg = waterPair.second;
                    }
                    item.value = detailInfo.water_ratio;
                    break;
                case 5:
                    if (visceralPair != null) {
                        item.statusText = visceralPair.first;
                        item.statusBg = visceralPair.second;
                    }
                    item.value = detailInfo.visceral_fat_index;
                    break;
                case 6:
                    if (bonePair != null) {
                        item.statusText = bonePair.first;
                        item.statusBg = bonePair.second;
                    }
                    item.value = detailInfo.skeletal_weight;
                    break;
                case 7:
                    if (protePair != null) {
                        item.statusText = protePair.first;
                        item.statusBg = protePair.second;
                    }
                    item.value = detailInfo.protein_ratio;
                    break;
            }
            // Every value, whichever case set it, goes through NumberUtils.formatDecimal with
            // precision 1 before display. A null pair leaves statusText null and statusBg 0.
            item.value = NumberUtils.formatDecimal(1, item.value);
            items.add(item);
        }

        // Converts the measurement time from the yyyy-MM-dd'T'HH:mm:ssZ form to yyyy/MM/dd HH:mm
        // for the header.
        timestampView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy/MM/dd HH:mm", detailInfo.times_tamp));
        BodyfatAdapter adapter = new BodyfatAdapter(items);
        listView.setAdapter(adapter);
    }

    /**
     * Returns a positive stored BMI as the float's string form. Otherwise, if the stored profile
     * height is above zero, it returns weight divided by height squared, formatted with #.#. For
     * example, weight 70 and height 1.75 give 70 / 3.0625 ≈ 22.857, shown as 22.9. With no
     * profile, or no positive height, it returns "0". The method is static and reads the profile
     * through JDApplication, so it needs no fragment instance.
     */
    public static String calcBmi(String bmi, String weight) {
        String value;
        float bmiF = NumberUtils.parseFloat(bmi);
        OwnerMsgModel user = (OwnerMsgModel) SerializedPrefUtil.getObject(JDApplication.getInstance(), "owner_msg", "owner_profile");
        if (bmiF > 0) {
            value = bmiF + "";
        } else if (user == null) {
            value = "0";
        } else {
            float height = NumberUtils.parseFloat(user.getHeight());
            if (height <= 0) {
                value = "0";
            } else {
                float weightF = NumberUtils.parseFloat(weight);
                float heightF = height * height;
                float bmiV = weightF / heightF;
                DecimalFormat formater = new DecimalFormat("#.#");
                value = formater.format(bmiV) + "";
            }
        }
        return value;
    }

    /**
     * Maps BMI to a label and a body-shape drawable across six bands split at 18.5, 22.9, 23.0,
     * 24.9, 25.0 and 29.9; exactly 23.0 has its own band. A BMI of zero or below, or one in a gap
     * such as 22.95 or 24.95, keeps the empty text and the default_human drawable.
     */
    public static Pair<String, Integer> getBmiLevel(String bmi) {
        String text = "";
        int level = R.drawable.default_human;
        float bmiF = NumberUtils.parseFloat(bmi);
        if (bmiF > 0) {
            if (bmiF < 18.5F) {
                text = "偏瘦";
                level = R.drawable.ico_bodysize1;
            } else if (bmiF >= 18.5F && bmiF <= 22.9F) {
                text = "正常";
                level = R.drawable.ico_bodysize2;
            } else if (bmiF == 23.0F) {
                text = "超重";
                level = R.drawable.ico_bodysize3;
            } else if (bmiF > 23.0F && bmiF <= 24.9F) {
                text = "偏胖";
                level = R.drawable.ico_bodysize4;
            } else if (bmiF >= 25.0F && bmiF <= 29.9F) {
                text = "肥胖";
                level = R.drawable.ico_bodysize5;
            } else if (bmiF >= 30.0F) {
                text = "重度肥胖";
                level = R.drawable.ico_bodysize6;
            }
        }
        return new Pair<String, Integer>(text, level);
    }

    /**
     * Grades protein ratio into three bands: below 16, 16 to 20 inclusive, and above 20. It needs
     * no profile, so it never returns null. A ratio of zero or below gives an empty label with
     * drawable 0.
     */
    public Pair<String, Integer> getProteinStatus(String protein) {
        String status = "";
        int bg = 0;
        float proteinF = NumberUtils.parseFloat(protein);
        if (proteinF > 0) {
            if (proteinF < 16) {
                status = bmiLabels[0];
                bg = R.drawable.bg_purple_roundcorner_low;
            } else if (proteinF >= 16 && proteinF <= 20) {
                status = bmiLabels[1];
                bg = R.drawable.bg_purple_roundcorner_normal;
            } else {
                status = bmiLabels[2];
                bg = R.drawable.bg_purple_roundcorner_high;
            }
        }
        return new Pair<String, Integer>(status, bg);
    }

    public Pair<String, Integer> getMuscleStatus(String muscle) {
        if (ownerMsg == null) {
            return null;
        }
        String status = "";
        int index = 0;
        // Turns the ratio into muscle mass in kg, so 40 % of 75 kg gives 30.0. It also converts
        // profile height to centimetres by multiplying by 100. Grading compares the mass against
        // height bands.
        float muscleF = NumberUtils.parseFloat(muscle) / 100;
        float muscleMass = NumberUtils.parseFloat(detailInfo.weight) * muscleF;
        float heightcm = 100 * NumberUtils.parseFloat(ownerMsg.getHeight());

        if (muscleMass > 0) {
            // Only the string "1" selects the male table. Any other value, including null, uses
            // the female table.
            if ("1".equals(ownerMsg.getSex())) {// 男

                // This standalone if and the if/else-if that follows do not overlap. At exactly
                // 160 cm only this block matches, and a missing height (0 cm) also lands here.
                if (heightcm <= 160) {
                    if (muscleMass < 38.5) {
                        index = 0;
                    } else if (38.5 <= muscleMass && muscleMass <= 46.5) {
                        index = 1;
                    } else if (46.5 < muscleMass) {
                        index = 2;
                    }
                }

                if (160 < heightcm && heightcm < 170) {
                    if (muscleMass < 44.0) {
                        index = 0;
                    } else if (44.0 <= muscleMass && muscleMass <= 52.4) {
                        index = 1;
                    } else if (52.4 < muscleMass) {
                        index = 2;
                    }
                } else if (170 <= heightcm) {
                    if (muscleMass < 49.4) {
                        index = 0;
                    } else if (49.4 <= muscleMass && muscleMass <= 59.4) {
                        index = 1;
                    } else if (59.4 < muscleMass) {
                        index = 2;
                    }
                }

            } else {
                // Women use bands split at 150 and 160 cm, in the same pattern as the male bands
                // at 160 and 170 cm.
                if (heightcm <= 150) {
                    if (muscleMass < 29.1) {
                        index = 0;
                    } else if (29.1 <= muscleMass && muscleMass <= 34.7) {
                        index = 1;
                    } else if (34.7 < muscleMass) {
                        index = 2;
                    }
                }

                if (150 < heightcm && heightcm < 160) {
                    if (muscleMass < 32.9) {
                        index = 0;
                    } else if (32.9 <= muscleMass && muscleMass <= 37.5) {
                        index = 1;
                    } else if (37.5 < muscleMass) {
                        index = 2;
                    }
                } else if (160 <= heightcm) {
                    if (muscleMass < 36.5) {
                        index = 0;
                    } else if (36.5 <= muscleMass && muscleMass <= 42.5) {
                        index = 1;
                    } else if (42.5 < muscleMass) {
                        index = 2;
                    }
                }

            }
            // index stays 0 unless a band sets it, so it always selects a valid entry in both
            // three-entry arrays.
            return new Pair<String, Integer>(muscleLabels[index], levelIcons[index]);
        }

        // A mass of zero or below, for example from a missing weight or ratio, yields an empty
        // label and drawable 0, which hides the badge.
        return new Pair<String, Integer>("", 0);
    }

    public Pair<String, Integer> getWaterStatus(String water) {
        if (ownerMsg == null) {
            return null;
        }

        int wat = 0;
        float waterF = NumberUtils.parseFloat(water);
        String birth = ownerMsg.getBirthday();
        // Grading needs both a positive water ratio and a non-empty birthday. Otherwise the empty
        // pair at the end is returned.
        if (waterF > 0 && !TextUtils.isEmpty(birth)) {
            Date date = DateUtils.parseDate("yyyy-MM-dd", birth);
            // Age is the difference of calendar years only, so a birthday not yet reached this
            // year still counts as passed.
            int age = new Date().getYear() - date.getYear();
            // Male normal ranges are 53.6–57.0 up to age 30 and 53.3–55.6 above. For example, a
            // 25-year-old man at 55.0 gets index 1.
            if ("1".equals(ownerMsg.getSex())) {
                if (age <= 30) {
                    if (waterF < 53.6F) {
                        wat = 0;
                    } else if (waterF >= 53.6F && waterF <= 57.0F) {
                        wat = 1;
                    } else {
                        wat = 2;
                    }
                } else if (age > 30) {
                    if (waterF < 53.3F) {
                        wat = 0;
                    } else if (waterF >= 53.3F && waterF <= 55.6F) {
                        wat = 1;
                    } else {
                        wat = 2;
                    }
                }
            } else {
                // Female normal ranges are 49.5–52.9 up to age 30 and 48.1–51.5 above; below a
                // range gives index 0, above it index 2.
                if (age <= 30) {
                    if (waterF < 49.5F) {
                        wat = 0;
                    } else if (waterF >= 49.5F && waterF <= 52.9F) {
                        wat = 1;
                    } else {
                        wat = 2;
                    }
                } else if (age > 30) {
                    if (waterF < 48.1F) {
                        wat = 0;
                    } else if (waterF >= 48.1F && waterF <= 51.5F) {
                        wat = 1;
                    } else {
                        wat = 2;
                    }
                }
            }
            return new Pair<String, Integer>(waterLabels[wat], levelIcons[wat]);
        }

        return new Pair<String, Integer>("", 0);
    }

    /**
     * Maps a badge drawable to its text colour. An id of 0, or any other id, falls back to
     * flag_normal; the adapter uses that colour even for hidden badges.
     */
    public int getLevelColor(int statusBg) {
        int colorId = R.color.flag_normal;
        switch (statusBg) {
            case R.drawable.bg_purple_roundcorner_normal:
                colorId = R.color.flag_normal;
                break;
            case R.drawable.bg_purple_roundcorner_low:
                colorId = R.color.flag_low;
                break;
            case R.drawable.bg_purple_roundcorner_high:
                colorId = R.color.flag_high;
                break;
        }
        return colorId;
    }

    public Pair<String, Integer> getFatStatus(String fat) {
        if (ownerMsg == null) {
            return null;
        }

        int fatType = 0;
        String birth = ownerMsg.getBirthday();
        float fatF = NumberUtils.parseFloat(fat);
        if (fatF > 0 && !TextUtils.isEmpty(birth)) {
            Date date = DateUtils.parseDate("yyyy-MM-dd", birth);
            // Uses the same year-only age as getWaterStatus. Men aged 30 or under use the younger
            // thresholds.
            int age = new Date().getYear() - date.getYear();
            // Four bands per group. For example, a man aged 30 or under gets 0 up to 13, 1 above
            // 13 up to 20, 2 above 20 and below 25, and 3 from 25 upward.
            if ("1".equals(ownerMsg.getSex())) {
                if (age <= 30) {
                    if (fatF <= 13) {
                        fatType = 0;
                    } else if (13 < fatF && fatF <= 20) {
                        fatType = 1;
                    } else if (20 < fatF && fatF < 25) {
                        fatType = 2;
                    } else if (25 <= fatF) {
                        fatType = 3;
                    }

                } else {
                    if (fatF <= 16) {
                        fatType = 0;
                    } else if (16 < fatF && fatF <= 23) {
                        fatType = 1;
                    } else if (23 < fatF && fatF < 25) {
                        fatType = 2;
                    } else if (25 <= fatF) {
                        fatType = 3;
                    }
                }

            } else {
                // For women, age 30 or under falls in the younger band; from 30 the ratio is obese.
                if (!(age > 30)) {
                    if (fatF <= 16) {
                        fatType = 0;
                    } else if (16 < fatF && fatF <= 24) {
                        fatType = 1;
                    } else if (24 < fatF && fatF < 30) {
                        fatType = 2;
                    } else if (30 <= fatF) {
                        fatType = 3;
                    }
                } else {
                    // Bands for older women: up to 19, above 19 up to 27, above 27 and below 30,
                    // then 30 and over.
                    if (fatF <= 19) {
                        fatType = 0;
                    } else if (19 < fatF && fatF <= 27) {
                        fatType = 1;
                    } else if (27 < fatF && fatF < 30) {
                        fatType = 2;
                    } else if (30 <= fatF) {
                        fatType = 3;
                    }
                }
            }
            // Index 3 has a label but no levelIcons entry, so it reuses the high badge.
            return new Pair<String, Integer>(fatLabels[fatType], fatType < 3 ? levelIcons[fatType] : R.drawable.bg_purple_roundcorner_high);
        }
        return new Pair<String, Integer>("", 0);
    }

    public Pair<String, Integer> getBasalMetabolismStatus(String basalMeta) {
        if (ownerMsg == null) {
            return null;
        }
        int metaType = 0;
        float metaF = NumberUtils.parseFloat(basalMeta);
        // Weight comes from detailInfo, so onCreate must already have run. A missing weight parses
        // to 0, which reduces the estimate to b.
        float weight = NumberUtils.parseFloat(detailInfo.weight);
        String status = "";
        // A missing birthday leaves age at 0. That matches none of the younger bands, so it takes
        // the final (oldest) coefficients.
        if (metaF > 0) {
            int age = 0;
            String birth = ownerMsg.getBirthday();
            if (metaF > 0 && !TextUtils.isEmpty(birth)) {
                Date date = DateUtils.parseDate("yyyy-MM-dd", birth);
                age = new Date().getYear() - date.getYear();
            }
            double a = 0.0f;
            double b = 0.0f;
            // Chooses a linear estimate a × weight + b by sex and age band. For example, a man
            // aged 25 weighing 70 kg gives 15.3 × 70 + 679 = 1750.
            if ("1".equals(ownerMsg.getSex())) {
                if (0 < age && age < 3) {
                    a = 60.9;
                    b = -54.0;
                } else if (3 <= age && age < 10) {
                    a = 22.7;
                    b = 495;
                } else if (10 <= age && age < 18) {
                    a = 17.5;
                    b = 651;
                } else if (18 <= age && age < 30) {
                    a = 15.3;
                    b = 679;
                } else {
                    a = 11.6;
                    b = 879;
                }
            } else {
                if (0 < age && age < 3) {
                    a = 61;
                    b = -51;
                } else if (3 <= age && age < 10) {
                    a = 22.5;
                    b = 499;
                } else if (10 <= age && age < 18) {
                    a = 12.2;
                    b = 749;
                } else if (18 <= age && age < 30) {
                    a = 14.7;
                    b = 496;
                } else {
                    a = 8.7;
                    b = 820;
                }
            }
            // A measured rate below the estimate gets the first label and the low badge; otherwise
            // it gets the second label and the normal badge. This method never produces the high
            // badge.
            if (metaF < a * weight + b) {
                status = proteinLabels[0];
                metaType = R.drawable.bg_purple_roundcorner_low;
            } else {
                status = proteinLabels[1];
                metaType = R.drawable.bg_purple_roundcorner_normal;
            }
            return new Pair<String, Integer>(status, metaType);
        }

        return new Pair<String, Integer>("", 0);
    }

    public Pair<String, Integer> getBoneMassStatus(String bone) {
        if (ownerMsg == null) {
            return null;
        }
        int bnType = 0;
        float boneF = NumberUtils.parseFloat(bone);
        // Holds the same three labels as bmiLabels, in a local array.
        String labels[] = new String[]{"偏低", "标准", "偏高"};

        if (boneF > 0) {
            // The male normal range is 3.1–3.3 kg and the female range 2.4–2.6 kg. Values below
            // the range give index 0, values above it index 2.
            if ("1".equals(ownerMsg.getSex())) {
                if (boneF < 3.1F) {
                    bnType = 0;
                } else if (boneF >= 3.1F && boneF <= 3.3F) {
                    bnType = 1;
                } else {
                    bnType = 2;
                }
            } else {
                if (boneF < 2.4F) {
                    bnType = 0;
                } else if (boneF >= 2.4F && boneF <= 2.6F) {
                    bnType = 1;
                } else {
                    bnType = 2;
                }
            }
            return new Pair<String, Integer>(labels[bnType], levelIcons[bnType]);
        }

        return new Pair<String, Integer>("", 0);
    }

    public Pair<String, Integer> getVisceralFatStatus(String visceral) {
        // Starts at the high badge, so both the second and third labels show it. Only a value of 9
        // or less switches to normal, and a value of zero or below sets 0 to hide the badge.
        int typeId = R.drawable.bg_purple_roundcorner_high;
        String status = "";
        float visceralF = NumberUtils.parseFloat(visceral);
        if (visceralF > 0) {
            if (visceralF <= 9) {
                status = visceralLabels[0];
                typeId = R.drawable.bg_purple_roundcorner_normal;
            } else if (visceralF >= 10 && visceralF <= 14) {
                status = visceralLabels[1];
            } else {
                status = visceralLabels[2];
            }
        } else {
            typeId = 0;
        }
        return new Pair<String, Integer>(status, typeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reads back the keys written by newInstance. getArguments is dereferenced directly, so
        // the fragment must be created with these arguments.
        detailInfo = (BodyFatDataDetailInfo) args.getSerializable("extra_data");
        model = args.getInt("model");
        deviceId = args.getString("deviceId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initViews needs rootView to be set first, and detailInfo to
        // be loaded by onCreate.
        rootView = inflater.inflate(R.layout.fragment_bodyfatitem_onedaymodel_item, null);
        initViews();
        return rootView;
    }

    /**
     * Adapter over the eight flat items that presents them as rows of two. Row p shows items 2p
     * and 2p+1.
     */
    public class BodyfatAdapter extends BaseAdapter {
        final BodyfatOnedayItemFragment fragment = BodyfatOnedayItemFragment.this;

        public ArrayList<BodyfatItem> items = new ArrayList<BodyfatItem>();

        public BodyfatAdapter(ArrayList<BodyfatItem> items) {
            this.items = items;
        }

        public BodyfatItem getItemAt(int position) {
            return items.get(position);
        }

        // 每行显示两项
        @Override
        public int getCount() {
            // Integer division, so eight items make four rows; with an odd count the last item
            // would get no row.
            return items.size() / 2;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view that carries no holder tag is inflated again rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(activity, R.layout.layout_bodyfat_item, null);
                holder = new ViewHolder();
                holder.layout1 = convertView.findViewById(R.id.item_layout_1);
                holder.layout2 = convertView.findViewById(R.id.item_layout_2);
                holder.nameView1 = (TextView) convertView.findViewById(R.id.desc1);
                holder.nameView2 = (TextView) convertView.findViewById(R.id.desc2);
                holder.statusView1 = (TextView) convertView.findViewById(R.id.status1);
                holder.statusView2 = (TextView) convertView.findViewById(R.id.status2);
                holder.noDataView1 = (TextView) convertView.findViewById(R.id.nodata1);
                holder.noDataView2 = (TextView) convertView.findViewById(R.id.nodata2);
                holder.valueView1 = (TextView) convertView.findViewById(R.id.value1);
                // Value views get the font from FontLoader once, when the row is first created.
                holder.valueView1.setTypeface(FontLoader.loadFont(activity, 0));
                holder.valueView2 = (TextView) convertView.findViewById(R.id.value2);
                holder.valueView2.setTypeface(FontLoader.loadFont(activity, 0));
                holder.unitView1 = (TextView) convertView.findViewById(R.id.unit1);
                holder.unitView2 = (TextView) convertView.findViewById(R.id.unit2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BodyfatItem item1 = getItemAt(position * 2);

            BodyfatItem item2 = getItemAt(position * 2 + 1);
            // One listener per row is shared by both halves. Each half's layout carries the item
            // it shows as its tag.
            BodyfatOnedayClickListener listener = new BodyfatOnedayClickListener(this);
            holder.layout1.setTag(item1);
            holder.layout2.setTag(item2);
            holder.layout1.setOnClickListener(listener);
            holder.layout2.setOnClickListener(listener);

            holder.statusView1.setText(item1.statusText);
            // Badge text and value share one colour from getLevelColor. A statusBg of 0 hides the
            // badge with INVISIBLE, so the layout keeps its space.
            int color1 = getResources().getColor(getLevelColor(item1.statusBg));
            if (item1.statusBg == 0) {
                holder.statusView1.setVisibility(View.INVISIBLE);
            } else {
                holder.statusView1.setVisibility(View.VISIBLE);
                holder.statusView1.setBackgroundResource(item1.statusBg);
            }
            holder.statusView1.setTextColor(color1);
            holder.valueView1.setText(item1.value);
            holder.nameView1.setText(item1.title);
            holder.valueView1.setTextColor(color1);
            holder.unitView1.setText(item1.unit);

            int color2 = getResources().getColor(getLevelColor(item2.statusBg));
            holder.statusView2.setText(item2.statusText);
            holder.valueView2.setText(item2.value);
            holder.valueView2.setTextColor(color2);
            holder.statusView2.setTextColor(color2);
            if (item2.statusBg == 0) {
                holder.statusView2.setVisibility(View.INVISIBLE);
            } else {
                holder.statusView2.setBackgroundResource(item2.statusBg);
                holder.statusView2.setVisibility(View.VISIBLE);
            }
            holder.nameView2.setText(item2.title);
            holder.unitView2.setText(item2.unit);

            // items.get(0) is the weight cell. If the weight is zero or does not parse, or no
            // device id was given, every cell in every row shows the plain no-data text and hides
            // its value and unit.
            if (NumberUtils.parseFloat(items.get(0).value) == 0 || TextUtils.isEmpty(deviceId)) {
                holder.noDataView1.setText("暂无数据");
                holder.noDataView2.setText("暂无数据");
                holder.noDataView1.setVisibility(View.VISIBLE);
                holder.noDataView2.setVisibility(View.VISIBLE);
                holder.unitView1.setVisibility(View.INVISIBLE);
                holder.valueView1.setVisibility(View.INVISIBLE);
                holder.unitView2.setVisibility(View.INVISIBLE);
                holder.valueView2.setVisibility(View.INVISIBLE);
            } else {
                // Otherwise, only a cell whose own value is zero shows the two-line no-data text.
                if (NumberUtils.parseFloat(item1.value) == 0) {
                    holder.noDataView1.setVisibility(View.VISIBLE);
                    holder.noDataView1.setText("暂无数据\r\n更多>>");
                    holder.unitView1.setVisibility(View.INVISIBLE);
                    holder.valueView1.setVisibility(View.INVISIBLE);
                } else {
                    holder.noDataView1.setVisibility(View.INVISIBLE);
                    holder.unitView1.setVisibility(View.VISIBLE);
                    holder.valueView1.setVisibility(View.VISIBLE);
                }

                if (NumberUtils.parseFloat(item2.value) == 0) {
                    holder.noDataView2.setText("暂无数据\r\n更多>>");
                    holder.noDataView2.setVisibility(View.VISIBLE);
                    holder.unitView2.setVisibility(View.INVISIBLE);
                    holder.valueView2.setVisibility(View.INVISIBLE);
                } else {
                    holder.noDataView2.setVisibility(View.INVISIBLE);
                    holder.unitView2.setVisibility(View.VISIBLE);
                    holder.valueView2.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Caches the twelve views of one row, six for each half.
         */
        class ViewHolder {
            View layout1;
            View layout2;
            TextView nameView1;
            TextView nameView2;
            TextView statusView1;
            TextView statusView2;
            TextView noDataView1;
            TextView noDataView2;
            TextView valueView1;
            TextView valueView2;
            TextView unitView1;
            TextView unitView2;
        }
    }

    /**
     * One grid cell: display title, formatted value and unit, the detailInfo field name as key,
     * the code from the gids array, and a status label with its badge drawable id (0 means no
     * badge).
     */
    public class BodyfatItem {
        String title;
        String value;
        String unit;
        String key;
        String statusText;
        int statusBg;
        String code;
    }

    ;
}

// Stand-in for the app's archive backend (the real server is not available): the product tiers
// (editions), in the order the app indexes them: 0 the free edition (freeType 0), 1 personal pro
// "PV" (freeType 1), 2 team pro "TV" (freeType 2). Fields and String values are those of the app's
// bean ProductUpdateInfo. The one table behind getConfig/getProductList.do and the productList of
// getConfig/getCommonProdConfig. The free edition's quotas are those its upgrade dialog names
// ("客户数x2，文件数x100"); the app checks them (existTaskCount < customCount, uploadFileCount <
// fileCount) and parses them as numbers, so tier 0 holds digits only.
package standin.archive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Arrays;
import java.util.List;

final class Products {

    static class Tier {
        final int id;
        final String prodVersion;
        final String adminAccount;
        final String subAccount;
        final String customCount;
        final String taskCount;
        final String fileCount;
        final String price_PerMonth;
        final String price_PerYear;
        final String price_addSubAccount_PerDay;

        Tier(int id, String prodVersion, String adminAccount, String subAccount, String customCount, String taskCount,
             String fileCount, String price_PerMonth, String price_PerYear, String price_addSubAccount_PerDay) {
            this.id = id;
            this.prodVersion = prodVersion;
            this.adminAccount = adminAccount;
            this.subAccount = subAccount;
            this.customCount = customCount;
            this.taskCount = taskCount;
            this.fileCount = fileCount;
            this.price_PerMonth = price_PerMonth;
            this.price_PerYear = price_PerYear;
            this.price_addSubAccount_PerDay = price_addSubAccount_PerDay;
        }
    }

    /** Prices in yuan; the paid tiers' prices and the sub-account price per day are parsed as numbers by the app. */
    static final List<Tier> TIERS = Arrays.asList(
            new Tier(1, "CV", "1", "0", "2", "2", "100", "免费", "免费", "不支持"),
            new Tier(2, "PV", "1", "0", "不限", "不限", "不限", "30", "300", "1"),
            new Tier(3, "TV", "1", "5", "不限", "不限", "不限", "100", "1000", "1"));

    private Products() {
    }

    /** The tier with this id, or null. */
    static Tier byId(int id) {
        for (Tier tier : TIERS) {
            if (tier.id == id) {
                return tier;
            }
        }
        return null;
    }

    /** The tiers as ProductUpdateInfo objects, in tier order. */
    static JsonArray list() {
        return new Gson().toJsonTree(TIERS).getAsJsonArray();
    }
}
